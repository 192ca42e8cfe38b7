/*
 * Repeated field 1 holds nested DictionaryDataItem messages, each written and sized on its own.
 * Parsing appends to any items already held, as protocol buffer merging does for repeated fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/** Engine setting message listing the data items of an engine: items (1, repeated). */
public final class DictionaryDataSetting extends ProtoMessage<DictionaryDataSetting> {
  public DictionaryDataItem[] items;

  @Override
  public void writeTo(ProtoOutputWriter output) throws ProtoParseException {
    // A null array is treated as empty, here and in computeSerializedSize.
    for (int i = 0; items != null && i < items.length; i++) {
      output.writeMessage(1, items[i]);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    for (int i = 0; items != null && i < items.length; i++) {
      size += ProtoOutputWriter.computeMessageSize(1, items[i]);
    }
    return size;
  }

  @Override
  public ProtoMerger mergeFrom(ProtoInputReader input) {
    // Items are gathered first so that the array grows only once per merge.
    ArrayList<DictionaryDataItem> read = new ArrayList<DictionaryDataItem>();
    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
      if (tag == 10) {
        DictionaryDataItem item = new DictionaryDataItem();
        input.readMessage(item);
        read.add(item);
      } else if (!storeUnknownField(input, tag)) {
        break;
      }
    }
    if (!read.isEmpty()) {
      int n = items == null ? 0 : items.length;
      // For example, 2 existing items and 3 read give a copy of length 5 with the new items at
      // indices 2 to 4. With no existing array, n is 0 and a fresh array of 3 is filled.
      items = items == null ? new DictionaryDataItem[read.size()]
          : Arrays.copyOf(items, n + read.size());
      for (int i = 0; i < read.size(); i++) {
        items[n + i] = read.get(i);
      }
    }
    return this;
  }
}
