/*
 * Writes, sizes and reads the two optional submessages as protobuf fields 1 and 2. All three
 * methods must use the same numbers, and a null field is neither written nor counted.
 */
package unnamed;

/**
 * Setting scheme of an HMM engine: the data it decodes with (1) and its optional local
 * dictionary data (2).
 */
public final class EngineSettingScheme extends ProtoMessage<EngineSettingScheme> {
  public DictionaryDataSetting dictionaryData;
  public DictionaryDataSetting localDictionaryData;

  @Override
  public void writeTo(ProtoOutputWriter output) throws ProtoParseException {
    if (dictionaryData != null) {
      output.writeMessage(1, dictionaryData);
    }
    if (localDictionaryData != null) {
      output.writeMessage(2, localDictionaryData);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    return super.computeSerializedSize()
        + (dictionaryData != null ? ProtoOutputWriter.computeMessageSize(1, dictionaryData) : 0)
        + (localDictionaryData != null
            ? ProtoOutputWriter.computeMessageSize(2, localDictionaryData) : 0);
  }

  @Override
  public ProtoMerger mergeFrom(ProtoInputReader input) {
    // readTag returns 0 at the end of input, which ends the loop.
    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
      // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), and tag 18 is field 2 with the same type;
      // type 2 is the length-delimited form used for submessages.
      if (tag == 10) {
        // An existing message is merged into rather than replaced, so a field sent twice combines
        // both copies.
        dictionaryData = dictionaryData != null ? dictionaryData : new DictionaryDataSetting();
        input.readMessage(dictionaryData);
      } else if (tag == 18) {
        localDictionaryData =
            localDictionaryData != null ? localDictionaryData : new DictionaryDataSetting();
        input.readMessage(localDictionaryData);
      } else if (!storeUnknownField(input, tag)) {
        break;
      }
    }
    return this;
  }
}
