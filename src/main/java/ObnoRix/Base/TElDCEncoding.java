/*
 * Serializes a TElDCNode tree depth-first into bytes and rebuilds a tree from them. Encode writes
 * the whole tree into memory and then passes it to the stream in one Write. Decode reads exactly
 * Count bytes before it parses, so the caller must know the encoded length. Each node is stored as
 * its name, its value, a parameter count followed by that many strings, and a child count followed
 * by the children in order.
 */
package ObnoRix.Base;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.freepascal.rtl.TObject;

/**
 * Writes a distributed cryptography node tree to a stream and reads it back: for each node its
 * name, value, parameters and child nodes, as length-prefixed UTF-8 strings and counts.
 */
public class TElDCEncoding extends TObject
{
    public void Encode(TElDCNode Node, TElStream Stream)
    {
        ByteArrayOutputStream Bytes = new ByteArrayOutputStream();
        // DataOutputStream.writeUTF stores a two-byte length and then modified UTF-8. A string
        // longer than 65535 encoded bytes therefore fails with an IOException, which is reported
        // here as EElDCEncodingError.
        try (DataOutputStream Out = new DataOutputStream(Bytes))
        {
            WriteNode(Node, Out);
        }
        catch (IOException e)
        {
            throw new EElDCEncodingError(e.getMessage());
        }
        byte[] Data = Bytes.toByteArray();
        Stream.Write(Data, 0, Data.length);
    }

    /** Reads Count bytes of Stream into Node, replacing its content. */
    public void Decode(TElDCNode Node, TElStream Stream, int Count)
    {
        byte[] Data = new byte[Count];
        int Done = 0;
        while (Done < Count)
        {
            // Read may return fewer bytes than asked for, so the loop continues until Count bytes
            // have arrived. A result of zero or less means the stream ran out.
            int Read = Stream.Read(Data, Done, Count - Done);
            if (Read <= 0)
            {
                throw new EElDCEncodingError("Unexpected end of data");
            }
            Done += Read;
        }
        // Clear runs only after all Count bytes are in, so a short stream throws and leaves Node
        // untouched.
        Node.Clear();
        try (DataInputStream In = new DataInputStream(new java.io.ByteArrayInputStream(Data)))
        {
            ReadNode(Node, In);
        }
        catch (IOException e)
        {
            throw new EElDCEncodingError("Bad node data");
        }
    }

    private static void WriteNode(TElDCNode Node, DataOutputStream Out) throws IOException
    {
        // A null name or value is written as empty, so it decodes as "" and not null. A node named
        // "ab" with an empty value, no params and no children takes 2+2, 2+0, 4 and 4 bytes, 14 in
        // all.
        Out.writeUTF(Node.GetName() == null ? "" : Node.GetName());
        Out.writeUTF(Node.GetValue() == null ? "" : Node.GetValue());
        TElStringList Params = Node.GetParams();
        Out.writeInt(Params.GetCount());
        for (int i = 0; i < Params.GetCount(); i++)
        {
            Out.writeUTF(Params.GetString(i));
        }
        Out.writeInt(Node.GetNodeCount());
        for (int i = 0; i < Node.GetNodeCount(); i++)
        {
            WriteNode(Node.GetNode(i), Out);
        }
    }

    private static void ReadNode(TElDCNode Node, DataInputStream In) throws IOException
    {
        Node.SetName(In.readUTF());
        Node.SetValue(In.readUTF());
        // A negative count read here runs the loop zero times.
        for (int i = In.readInt(); i > 0; i--)
        {
            Node.GetParams().Add(In.readUTF());
        }
        for (int i = In.readInt(); i > 0; i--)
        {
            // The index AddNode returns selects the new child. That child is filled recursively
            // before its next sibling, which matches the depth-first order of WriteNode.
            ReadNode(Node.GetNode(Node.AddNode()), In);
        }
    }
}
