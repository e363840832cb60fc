package ObnoRix.Base;



public class TElHoldInstructionCodeCRLExtension extends TElCustomExtension
{
}
