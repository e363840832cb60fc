/*
 * Holds the metadata of one virtual file system entry: access mode, attributes, access, creation
 * and modification dates, file type, short and full name, owner name and size. Every property can
 * be read and written through two accessor families, the long generated names and the Get/Set
 * methods, and both reach the same field. Assign copies all ten properties from another instance.
 * No method validates or converts a value; each is stored exactly as given, null included.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElVFSEntryInformation extends TObject {
  /**
   * Access mode and attributes are plain ints; nothing in this class interprets their bits, so
   * their meaning is left to callers.
   */
  protected int FAccessMode;
  protected int FAttributes;
  /**
   * The dates are stored as Date references, and setters and Assign keep the reference itself. Two
   * entries can therefore share one mutable Date object.
   */
  protected Date FDateAccessed;
  protected Date FDateCreated;
  protected Date FDateModified;
  protected TSBFileType FFileType;
  protected String FName;
  protected String FFullName;
  protected String FOwnerName;
  /**
   * Size is a long, so values above Integer.MAX_VALUE fit without overflow.
   */
  protected long FSize;

  static {
    fpc_init_typed_consts_helper();
  }

  @SuppressWarnings("unused")
public final void Assign(TElVFSEntryInformation Source) {
    // Source must be non-null; otherwise this first getter throws NullPointerException before any
    // field changes. Strings and Dates are copied by reference. For String that makes no
    // difference, but calling setTime on Source's Date afterwards also changes this entry.
    FAccessMode = Source.TElVFSEntryInformation$AccessMode$public$getter$57();
    FAttributes = Source.TElVFSEntryInformation$Attributes$public$getter$61();
    FDateAccessed = Source.TElVFSEntryInformation$DateAccessed$public$getter$65();
    FDateCreated = Source.TElVFSEntryInformation$DateCreated$public$getter$69();
    FDateModified = Source.TElVFSEntryInformation$DateModified$public$getter$73();
    FFileType = Source.TElVFSEntryInformation$FileType$public$getter$77();
    FName = Source.TElVFSEntryInformation$Name$public$getter$81();
    FFullName = Source.TElVFSEntryInformation$FullName$public$getter$85();
    // Owner name goes through this object's setter rather than a direct field write. That setter
    // only stores the value, so the effect matches the other fields.
    TElVFSEntryInformation$OwnerName$public$setter$90(Source.TElVFSEntryInformation$OwnerName$public$getter$89());
    FSize = Source.TElVFSEntryInformation$Size$public$getter$93();
  }

  /**
   * This and each following getter or setter with a generated name is a single read or write of
   * its field, identical in effect to the matching Get or Set method further down.
   */
  public final int TElVFSEntryInformation$AccessMode$public$getter$57() {
    int result = 0;
    result = FAccessMode;
    return result;
  }

  public final void TElVFSEntryInformation$AccessMode$public$setter$58(int __fpc_newval__) {
    FAccessMode = __fpc_newval__;
  }

  public final int TElVFSEntryInformation$Attributes$public$getter$61() {
    int result = 0;
    result = FAttributes;
    return result;
  }

  public final void TElVFSEntryInformation$Attributes$public$setter$62(int __fpc_newval__) {
    FAttributes = __fpc_newval__;
  }

  public final Date TElVFSEntryInformation$DateAccessed$public$getter$65() {
    Date result = null;
    result = FDateAccessed;
    return result;
  }

  public final void TElVFSEntryInformation$DateAccessed$public$setter$66(Date __fpc_newval__) {
    FDateAccessed = __fpc_newval__;
  }

  public final Date TElVFSEntryInformation$DateCreated$public$getter$69() {
    Date result = null;
    result = FDateCreated;
    return result;
  }

  public final void TElVFSEntryInformation$DateCreated$public$setter$70(Date __fpc_newval__) {
    FDateCreated = __fpc_newval__;
  }

  public final Date TElVFSEntryInformation$DateModified$public$getter$73() {
    Date result = null;
    result = FDateModified;
    return result;
  }

  public final void TElVFSEntryInformation$DateModified$public$setter$74(Date __fpc_newval__) {
    FDateModified = __fpc_newval__;
  }

  public final TSBFileType TElVFSEntryInformation$FileType$public$getter$77() {
    TSBFileType result = null;
    result = FFileType;
    return result;
  }

  public final void TElVFSEntryInformation$FileType$public$setter$78(TSBFileType __fpc_newval__) {
    FFileType = __fpc_newval__;
  }

  public final String TElVFSEntryInformation$Name$public$getter$81() {
    String result = "";
    result = FName;
    return result;
  }

  public final void TElVFSEntryInformation$Name$public$setter$82(String __fpc_newval__) {
    FName = __fpc_newval__;
  }

  public final String TElVFSEntryInformation$FullName$public$getter$85() {
    String result = "";
    result = FFullName;
    return result;
  }

  public final void TElVFSEntryInformation$FullName$public$setter$86(String __fpc_newval__) {
    FFullName = __fpc_newval__;
  }

  public final String TElVFSEntryInformation$OwnerName$public$getter$89() {
    String result = "";
    result = FOwnerName;
    return result;
  }

  public final void TElVFSEntryInformation$OwnerName$public$setter$90(String __fpc_newval__) {
    FOwnerName = __fpc_newval__;
  }

  public final long TElVFSEntryInformation$Size$public$getter$93() {
    long result = 0;
    result = FSize;
    return result;
  }

  public final void TElVFSEntryInformation$Size$public$setter$94(long __fpc_newval__) {
    FSize = __fpc_newval__;
  }

  /**
   * The Get/Set family repeats the generated accessors field for field. A value written through
   * either family is at once visible through the other.
   */
  @SuppressWarnings("unused")
public final int GetAccessMode() {
    int result = 0;
    result = FAccessMode;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetAccessMode(int Value) {
    FAccessMode = Value;
  }

  @SuppressWarnings("unused")
public final int GetAttributes() {
    int result = 0;
    result = FAttributes;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetAttributes(int Value) {
    FAttributes = Value;
  }

  @SuppressWarnings("unused")
public final Date GetDateAccessed() {
    Date result = null;
    result = FDateAccessed;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetDateAccessed(Date Value) {
    FDateAccessed = Value;
  }

  @SuppressWarnings("unused")
public final Date GetDateCreated() {
    Date result = null;
    result = FDateCreated;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetDateCreated(Date Value) {
    FDateCreated = Value;
  }

  @SuppressWarnings("unused")
public final Date GetDateModified() {
    Date result = null;
    result = FDateModified;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetDateModified(Date Value) {
    FDateModified = Value;
  }

  @SuppressWarnings("unused")
public final TSBFileType GetFileType() {
    TSBFileType result = null;
    result = FFileType;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetFileType(TSBFileType Value) {
    FFileType = Value;
  }

  @SuppressWarnings("unused")
public final String GetName() {
    String result = "";
    result = FName;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetName(String Value) {
    FName = Value;
  }

  @SuppressWarnings("unused")
public final String GetFullName() {
    String result = "";
    result = FFullName;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetFullName(String Value) {
    FFullName = Value;
  }

  @SuppressWarnings("unused")
public final String GetOwnerName() {
    String result = "";
    result = FOwnerName;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetOwnerName(String Value) {
    FOwnerName = Value;
  }

  @SuppressWarnings("unused")
public final long GetSize() {
    long result = 0;
    result = FSize;
    return result;
  }

  @SuppressWarnings("unused")
public final void SetSize(long Value) {
    FSize = Value;
  }

  /**
   * Nothing is initialized here, so a new entry has 0 for access mode, attributes and size, and
   * null for the three dates, the file type and the three names until Assign or a setter fills
   * them.
   */
  public TElVFSEntryInformation() {
    TElVFSEntryInformation self = this;
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
