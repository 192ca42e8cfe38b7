/*
 * Holds soft key mappings: for each id, a MappingEntry pairs a states array with either single
 * SoftKeyDefs (keyDefs) or SoftKeyDef groups (keyDefArrays), and stateMask is the OR of every
 * entry's mask. Builder fills per-id MappingEntryBuilders from key_mapping, keygroup_mapping and
 * merge_key_mapping XML elements, keeping only states compatible with its stateMask and
 * stateValue, and buildKeyMappingDef snapshots them. For parceling, collectKeyDefs gives each
 * distinct SoftKeyDef an index. KeyMappingWriter writes entries as those indices and
 * KeyMappingCreator resolves them against a SoftKeyDef array, so the reader's array must list the
 * keys in the order the writer's map numbered them.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.Xml;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import unnamed.Splitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.BitmapUtils;
import unnamed.ClassLoaderUtils;
import unnamed.EmptyArrays;
import unnamed.KeyGroupHandler;
import unnamed.KeyMappingHandler;
import unnamed.LanguageStateUtils;
import unnamed.LongArrays;
import unnamed.Logger;
import unnamed.MappingEntry;
import unnamed.MappingEntryBuilder;
import unnamed.MergeKeyMappingHandler;
import unnamed.MetricsFactory;
import unnamed.SoftKeyArrayFactory;
import unnamed.SoftKeyFactory;
import unnamed.TrimStrategy;
import unnamed.ValueFactory;

public class KeyMappingDef
    implements Parcelable
{

    /**
     * The mask is derived from the entries instead of being passed in, so a parcel round trip
     * needs only the two arrays.
     */
    KeyMappingDef(SparseArray<MappingEntry<SoftKeyDef>> sparsearray, SparseArray<MappingEntry<SoftKeyDef[]>> sparsearray1)
    {
        keyDefs = sparsearray;
        keyDefArrays = sparsearray1;
        stateMask = combineStateMask(sparsearray) | combineStateMask(sparsearray1);
    }

    /**
     * ORs every entry's stateMask, so masks 0b01 and 0b100 give 0b101; an empty array gives 0.
     */
    private static <T> long combineStateMask(SparseArray<MappingEntry<T>> sparsearray)
    {
        long l = 0L;
        for(int i = 0; i < sparsearray.size(); i++)
            l |= ((MappingEntry)sparsearray.valueAt(i)).stateMask;

        return l;
    }

    /**
     * Appends each distinct non-null SoftKeyDef to list, single-key entries first and then groups,
     * and maps it to its position there, so the map and the list agree index for index. Indices
     * start at list.size(), so a non-empty list shifts them. For example, keyDefs holding A, B, A
     * and a group [B, C] yield list [A, B, C] with A→0, B→1, C→2. Distinctness follows SoftKeyDef
     * equals and hashCode.
     */
    public final Map<SoftKeyDef, Integer> collectKeyDefs(List<SoftKeyDef> list)
    {
        HashMap<SoftKeyDef, Integer> hashmap;
        hashmap = new HashMap<>();
        for(int i = 0; i < keyDefs.size(); i++)
        {
            MappingEntry<SoftKeyDef> mappingentry1 = keyDefs.valueAt(i);
            SoftKeyDef asoftkeydef1[] = mappingentry1.values;
            int k = asoftkeydef1.length;
            for(int l = 0; l < k; l++)
            {
                SoftKeyDef softkeydef1 = asoftkeydef1[l];
                if(softkeydef1 != null && !hashmap.containsKey(softkeydef1))
                {
                    hashmap.put(softkeydef1, Integer.valueOf(list.size()));
                    list.add(softkeydef1);
                }
            }

        }

        for(int j = 0; j < keyDefArrays.size(); j++)
        {
            MappingEntry<SoftKeyDef[]> mappingentry = keyDefArrays.valueAt(j);
            // Null groups are skipped, and null members inside a group get no index.
            SoftKeyDef aasoftkeydef[][] = mappingentry.values;
            int i1 = aasoftkeydef.length;
            int j1 = 0;
            while(j1 < i1) 
            {
                SoftKeyDef asoftkeydef[] = aasoftkeydef[j1];
                if(asoftkeydef != null)
                {
                    int k1 = asoftkeydef.length;
                    for(int l1 = 0; l1 < k1; l1++)
                    {
                        SoftKeyDef softkeydef = asoftkeydef[l1];
                        if(softkeydef != null && !hashmap.containsKey(softkeydef))
                        {
                            hashmap.put(softkeydef, Integer.valueOf(list.size()));
                            list.add(softkeydef);
                        }
                    }

                }
                j1++;
            }
        }

        return hashmap;
    }

    /**
     * The flag becomes enableExtras, which is passed to SoftKeyDef.newBuilder when mergeKey builds
     * merged keys.
     */
    public static Builder builder(boolean flag)
    {
        return new Builder(flag);
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
    }

    /**
     * For each key id, states paired with single SoftKeyDef values.
     */
    public final SparseArray<MappingEntry<SoftKeyDef>> keyDefs;
    /**
     * For each group view id, states paired with SoftKeyDef arrays.
     */
    public final SparseArray<MappingEntry<SoftKeyDef[]>> keyDefArrays;
    /**
     * Union of all entries' state masks, fixed at construction.
     */
    public final long stateMask;

    /**
     * Accumulates entries per id. The public fields stateMask, stateValue and softKeys are read by
     * isStateActive and getSoftKey and are not assigned here, except that clear zeroes the two
     * longs.
     */
    public static final class Builder
        implements IBuilder
    {

        /**
         * Defaults enableExtras to false.
         */
        public Builder()
        {
            this(false);
        }

        public Builder(boolean flag)
        {
            enableExtras = flag;
        }

        /**
         * Converts every pending MappingEntryBuilder with build and keeps the ids; the builder's
         * own state is not cleared.
         */
        public final KeyMappingDef buildKeyMappingDef()
        {
            return new KeyMappingDef(toEntries(keyEntries), toEntries(groupEntries));
        }

        private static <T> SparseArray<MappingEntry<T>> toEntries(SparseArray<MappingEntryBuilder<T>> sparsearray)
        {
            SparseArray<MappingEntry<T>> sparsearray1 = new SparseArray<>();
            for(int i = 0; i < sparsearray.size(); i++)
                sparsearray1.put(sparsearray.keyAt(i), ((MappingEntryBuilder)sparsearray.valueAt(i)).build());

            return sparsearray1;
        }

        /**
         * Dispatches on the current element's name. The state attribute defaults to {0}; if none
         * of its states is active, the children are not parsed and this is returned. Any
         * Throwable, checked parser exceptions included, is rethrown unchanged through
         * sneakyThrow.
         */
        public final Builder parseXml(SimpleXmlParser simplexmlparser)
        {
            try
            {
                String s = simplexmlparser.getParser().getName();
                long al[] = parseStates(Xml.asAttributeSet(simplexmlparser.getParser()), "state", DEFAULT_STATES);
                boolean flag = false;
                for(int k = 0; k < al.length; k++)
                {
                    if(isStateActive(al[k]))
                    {
                        flag = true;
                        break;
                    }
                }

                if(flag)
                {
                    if("key_mapping".equals(s))
                    {
                        // Passes this builder and the parsed states to the child handler.
                        simplexmlparser.parseChildren(new KeyMappingHandler(this, al));
                    } else
                    if("keygroup_mapping".equals(s))
                    {
                        // The group id is read as a resource reference; 0 means it is missing or
                        // invalid, which is an error.
                        int i = Xml.asAttributeSet(simplexmlparser.getParser()).getAttributeResourceValue(null, "group_view_id", 0);
                        if(i == 0)
                            throw simplexmlparser.newParseException("SoftKeyViewGroup ID is not set or invalid.");
                        ArrayList arraylist = new ArrayList();
                        // Children fill arraylist; an empty group adds nothing.
                        simplexmlparser.parseChildren(new KeyGroupHandler(this, arraylist));
                        if(!arraylist.isEmpty())
                        {
                            SoftKeyDef asoftkeydef[] = (SoftKeyDef[])arraylist.toArray(new SoftKeyDef[arraylist.size()]);
                            if(asoftkeydef != null)
                            {
                                // Groups for the same id accumulate across elements: the entry
                                // builder is created on first use, and each active state is set to
                                // this group.
                                MappingEntryBuilder mappingentrybuilder = (MappingEntryBuilder)groupEntries.get(i);
                                if(mappingentrybuilder == null)
                                {
                                    mappingentrybuilder = new MappingEntryBuilder(SOFT_KEY_ARRAY_FACTORY);
                                    groupEntries.put(i, mappingentrybuilder);
                                }
                                for(int j = 0; j < al.length; j++)
                                {
                                    long l1 = al[j];
                                    if(isStateActive(l1))
                                        mappingentrybuilder.putValue(l1, asoftkeydef);
                                }

                            }
                        }
                    } else
                    if("merge_key_mapping".equals(s))
                    {
                        // exclude_state has no default, so a missing attribute gives null, which
                        // matchesAnyState treats as excluding nothing.
                        long al1[] = parseStates(Xml.asAttributeSet(simplexmlparser.getParser()), "exclude_state", null);
                        simplexmlparser.parseChildren(new MergeKeyMappingHandler(this, al, al1));
                    } else
                    {
                        // Any other element name is rejected.
                        throw new XmlPullParserException((new StringBuilder(20 + String.valueOf(s).length())).append("Unexpected xml node:").append(s).toString());
                    }
                }
                return this;
            }
            catch(Throwable throwable)
            {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Reads a comma list of states from the named attribute, trims the pieces, parses each and
         * drops 0 results through BitmapUtils.removeAll. The defaults are returned when the
         * attribute is absent or empty or yields only zeros: absent with defaults {0} returns {0},
         * and with defaults null returns null.
         */
        private static long[] parseStates(AttributeSet attributeset, String s, long al[])
        {
            String s1;
            Splitter splitter;
            long al1[];
            s1 = attributeset.getAttributeValue(null, s);
            splitter = STATE_SPLITTER;
            if(TextUtils.isEmpty(s1))
                al1 = EmptyArrays.EMPTY_LONG_ARRAY;
            else
            if(splitter == null)
            {
                al1 = new long[1];
                al1[0] = LanguageStateUtils.parseState(s1);
            } else
            {
                ArrayList arraylist = new ArrayList();
                java.util.Iterator iterator = splitter.split(s1).iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    String s2 = (String)iterator.next();
                    arraylist.add(Long.valueOf(LanguageStateUtils.parseState(s2)));
                } while(true);
                BitmapUtils.removeAll(arraylist, Long.valueOf(0L));
                if(arraylist.isEmpty())
                    al1 = EmptyArrays.EMPTY_LONG_ARRAY;
                else
                    al1 = LongArrays.toArray(arraylist);
            }
            if(al1.length != 0)
                al = al1;
            return al;
        }

        /**
         * Ignores a null key. Otherwise it records softkeydef under every active state in the
         * entry for the id and skips inactive states.
         */
        public final Builder addKey(int i, SoftKeyDef softkeydef, long... al)
        {
            if(softkeydef != null)
            {
                MappingEntryBuilder mappingentrybuilder = getKeyEntry(i);
                int j = al.length;
                for(int k = 0; k < j; k++)
                {
                    long l = al[k];
                    if(isStateActive(l))
                        mappingentrybuilder.putValue(l, softkeydef);
                }

            }
            return this;
        }

        /**
         * Rebuilds the entry for the id so that each existing non-null key also appears under
         * combined states. For each active merge state that does not overlap the key's state and
         * is not excluded, state|mergeState maps to a copy of the existing key with softkeydef
         * merged in. For example, state 0b01 with key K and merge state 0b10, with no excludes,
         * keeps K at 0b01 and puts the merged key at 0b11.
         */
        public final Builder mergeKey(int i, SoftKeyDef softkeydef, long al[], long al1[])
        {
            MappingEntryBuilder mappingentrybuilder = getKeyEntry(i);
            // The snapshot is taken before the lists are cleared because the replay below reads
            // from it.
            MappingEntry mappingentry1 = mappingentrybuilder.build();
            mappingentrybuilder.states.clear();
            mappingentrybuilder.values.clear();
            // Restarts the entry with a single default slot: state 0 with no key.
            mappingentrybuilder.states.add(Long.valueOf(0L));
            mappingentrybuilder.values.add(null);
            long al2[] = mappingentry1.states;
            SoftKeyDef asoftkeydef[] = (SoftKeyDef[])mappingentry1.values;
            for(int j = 0; j < al2.length; j++)
            {
                long l = al2[j];
                SoftKeyDef softkeydef2 = asoftkeydef[j];
                boolean flag = false;
                // Each original state keeps its original key.
                mappingentrybuilder.setValue(l, softkeydef2);
                // Skips null keys and states already covered by an exclude state.
                if(softkeydef2 != null && !matchesAnyState(l, al1))
                {
                    int k = al.length;
                    for(int i1 = 0; i1 < k; i1++)
                    {
                        long l3 = al[i1];
                        // Only active merge states that LanguageStateUtils.overlaps does not
                        // report as overlapping the key's state are combined.
                        if(!isStateActive(l3) || LanguageStateUtils.overlaps(l, l3))
                            continue;
                        long l4 = l3 | l;
                        // Skips combinations that contain an excluded state.
                        if(matchesAnyState(l4, al1))
                            continue;
                        // Created once and reused through reset for every merged key.
                        if(softKeyBuilder == null)
                            softKeyBuilder = SoftKeyDef.newBuilder(enableExtras);
                        // Overlay the non-default attributes of the merged key onto a copy of the existing one.
                        mappingentrybuilder.setValue(l4, softKeyBuilder.reset().copyFrom(softkeydef2)
                            .mergeFrom(softkeydef).buildSoftKeyDef());
                        flag = true;
                    }

                    // When merging added a state, each active exclude state combined with the
                    // key's state is set to the unmerged key, so those combinations keep the
                    // original.
                    if(flag && al1 != null)
                    {
                        int j1 = al1.length;
                        for(int k1 = 0; k1 < j1; k1++)
                        {
                            long l2 = al1[k1];
                            if(isStateActive(l2) && !LanguageStateUtils.overlaps(l, l2))
                                mappingentrybuilder.setValue(l2 | l, softkeydef2);
                        }

                    }
                }
            }

            return this;
        }

        /**
         * True when l contains every bit of some entry, so l 0b101 matches {0b100} but not
         * {0b110}; a null array matches nothing.
         */
        private static boolean matchesAnyState(long l, long al[])
        {
            boolean flag = false;
            if(al != null)
            {
                for(int j = 0; j < al.length; j++)
                {
                    long l1 = al[j];
                    if((l & l1) == l1)
                        return true;
                }

            }
            return flag;
        }

        /**
         * A state is active if it sets none of the masked bits or if its masked bits equal
         * stateValue exactly. With mask 0b110 and value 0b010, 0b001 is active (no masked bits),
         * 0b011 is active, and 0b100 is not. With mask 0 every state is active.
         */
        private final boolean isStateActive(long l)
        {
            long l1 = stateMask & l;
            return l1 == 0L || l1 == stateValue;
        }

        /**
         * Resets the entries, the cached key builder and both state fields; softKeys,
         * softKeyGroups and enableExtras keep their values.
         */
        public final Builder clear()
        {
            softKeyBuilder = null;
            keyEntries.clear();
            groupEntries.clear();
            stateValue = 0L;
            stateMask = 0L;
            return this;
        }

        /**
         * Creates the entry for the id on first use with the single-key value factory.
         */
        private final MappingEntryBuilder<SoftKeyDef> getKeyEntry(int i)
        {
            MappingEntryBuilder mappingentrybuilder = (MappingEntryBuilder)keyEntries.get(i);
            if(mappingentrybuilder == null)
            {
                mappingentrybuilder = new MappingEntryBuilder(SOFT_KEY_FACTORY);
                keyEntries.put(i, mappingentrybuilder);
            }
            return mappingentrybuilder;
        }

        /**
         * Looks the id up in softKeys. An undefined id logs an error with its resource name,
         * reports metric 193 and returns null.
         */
        public final SoftKeyDef getSoftKey(Context context, int i)
        {
            SoftKeyDef softkeydef;
            // This reserved id always maps to SoftKeyDef.EMPTY.
            if(i == 0x7f0f0349)
            {
                softkeydef = SoftKeyDef.DEFAULT;
            } else
            {
                softkeydef = (SoftKeyDef)softKeys.get(i);
                if(softkeydef == null)
                {
                    Logger.error("SoftKeyDef 0x%x (%s) has not been defined.", new Object[] {
                        Integer.valueOf(i), ClassLoaderUtils.getResourceName(context, i)
                    });
                    MetricsFactory.getInstance().logMetrics(193, new RuntimeException());
                }
            }
            return softkeydef;
        }

        /**
         * These IBuilder methods delegate to clear, buildKeyMappingDef and parseXml.
         */
        @Override
        public final IBuilder reset()
        {
            return clear();
        }

        @Override
        public final Object build()
        {
            return buildKeyMappingDef();
        }

        @Override
        public final IBuilder parse(SimpleXmlParser simplexmlparser)
        {
            return parseXml(simplexmlparser);
        }

        // Lets checked parser exceptions pass through without a throws clause.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
            throws T
        {
            // The cast is unchecked, so the original Throwable propagates as is. The
            // RuntimeException return type lets callers write throw sneakyThrow(t), so the
            // compiler sees that branch end.
            throw (T)throwable;
        }

        /**
         * Comma splitter whose pieces are trimmed, built in the static initializer.
         */
        private static Splitter STATE_SPLITTER;
        /**
         * State 0 sets no masked bits, so isStateActive always accepts it.
         */
        private static long DEFAULT_STATES[] = {
            0L
        };
        private static ValueFactory<SoftKeyDef> SOFT_KEY_FACTORY;
        private static ValueFactory<SoftKeyDef[]> SOFT_KEY_ARRAY_FACTORY;
        /**
         * Bits of a state that must equal stateValue for the state to be active.
         */
        public long stateMask;
        public long stateValue;
        private boolean enableExtras;
        /**
         * Maps ids to defined keys; read by getSoftKey.
         */
        public SparseArray<SoftKeyDef> softKeys;
        public SparseArray<SoftKeyDef[]> softKeyGroups;
        /**
         * Pending entries per key id, which buildKeyMappingDef turns into keyDefs.
         */
        private SparseArray<MappingEntryBuilder<SoftKeyDef>> keyEntries = new SparseArray<>();
        /**
         * Pending entries per group view id, which become keyDefArrays.
         */
        private SparseArray<MappingEntryBuilder<SoftKeyDef[]>> groupEntries = new SparseArray<>();
        private SoftKeyDef.SoftKeyDefBuilder softKeyBuilder;

        static
        {
            Splitter splitter = Splitter.on(",");
            TrimStrategy trimstrategy = TrimStrategy.INSTANCE;
            UrgentSignalsProcessor.checkNotNull(trimstrategy);
            // Keeps the comma splitter's strategy, empty-string handling and limit and replaces
            // only the trimming, so "a, b" splits into "a" and "b".
            STATE_SPLITTER = new Splitter(splitter.strategy, splitter.omitEmptyStrings, trimstrategy, splitter.limit);
            SOFT_KEY_FACTORY = new SoftKeyFactory();
            SOFT_KEY_ARRAY_FACTORY = new SoftKeyArrayFactory();
        }

    }


    /**
     * Reads the format SoftKeyGroupWriter writes: a count (-1 for a null entry), then for each
     * state a long state and a group length (-1 for a null group) followed by that many key
     * indices, then the entry's stateMask. Indices select from softKeys, which must match the
     * writer's numbering.
     */
    static final class SoftKeyGroupCreator
        implements android.os.Parcelable.Creator
    {

        public final Object createFromParcel(Parcel parcel)
        {
            int i = parcel.readInt();
            MappingEntry mappingentry = null;
            if(i != -1)
            {
                long al[] = new long[i];
                SoftKeyDef asoftkeydef[][] = new SoftKeyDef[i][];
                for(int j = 0; j < i; j++)
                {
                    long l = parcel.readLong();
                    int k = parcel.readInt();
                    if(k == -1)
                    {
                        asoftkeydef[j] = null;
                    } else
                    {
                        SoftKeyDef asoftkeydef1[] = new SoftKeyDef[k];
                        for(int i1 = 0; i1 < k; i1++)
                            asoftkeydef1[i1] = softKeys[parcel.readInt()];

                        asoftkeydef[j] = asoftkeydef1;
                    }
                    al[j] = l;
                }

                long l1 = parcel.readLong();
                mappingentry = new MappingEntry(al, asoftkeydef, l1);
            }
            return mappingentry;
        }

        public final Object[] newArray(int i)
        {
            return new MappingEntry[i];
        }

        private SoftKeyDef softKeys[];

        /**
         * A null key array is rejected at once with NullPointerException.
         */
        SoftKeyGroupCreator(SoftKeyDef asoftkeydef[])
        {
            softKeys = asoftkeydef;
            if(softKeys == null)
                throw new NullPointerException();
            else
                return;
        }
    }


    /**
     * Writes each group as indices taken from keyIndexes, which must contain every member of every
     * non-null group, as collectKeyDefs provides.
     */
    static final class SoftKeyGroupWriter
        implements ParcelUtil.IParcelWriter
    {

        public final void writeToParcel(Parcel parcel, Parcelable parcelable, int i)
        {
            MappingEntry mappingentry = (MappingEntry)parcelable;
            if(mappingentry == null)
            {
                parcel.writeInt(-1);
            } else
            {
                int j = mappingentry.states.length;
                parcel.writeInt(j);
                for(int k = 0; k < j; k++)
                {
                    parcel.writeLong(mappingentry.states[k]);
                    SoftKeyDef asoftkeydef[] = ((SoftKeyDef[][])mappingentry.values)[k];
                    if(asoftkeydef == null)
                    {
                        parcel.writeInt(-1);
                    } else
                    {
                        parcel.writeInt(asoftkeydef.length);
                        int l = asoftkeydef.length;
                        for(int i1 = 0; i1 < l; i1++)
                        {
                            SoftKeyDef softkeydef = asoftkeydef[i1];
                            parcel.writeInt(((Integer)keyIndexes.get(softkeydef)).intValue());
                        }

                    }
                }

                parcel.writeLong(mappingentry.stateMask);
            }
        }

        private Map keyIndexes;

        SoftKeyGroupWriter(Map map)
        {
            keyIndexes = map;
            if(keyIndexes == null)
                throw new NullPointerException();
            else
                return;
        }
    }


    /**
     * Single-key counterpart of SoftKeyGroupCreator: each state is followed by one int index, and
     * any negative index reads back as null.
     */
    static final class SoftKeyCreator
        implements android.os.Parcelable.Creator
    {

        public final Object createFromParcel(Parcel parcel)
        {
            int i = parcel.readInt();
            MappingEntry mappingentry = null;
            if(i != -1)
            {
                long al[] = new long[i];
                SoftKeyDef asoftkeydef[] = new SoftKeyDef[i];
                for(int j = 0; j < i; j++)
                {
                    long l = parcel.readLong();
                    int k = parcel.readInt();
                    al[j] = l;
                    SoftKeyDef softkeydef;
                    if(k >= 0)
                        softkeydef = softKeys[k];
                    else
                        softkeydef = null;
                    asoftkeydef[j] = softkeydef;
                }

                long l1 = parcel.readLong();
                mappingentry = new MappingEntry(al, asoftkeydef, l1);
            }
            return mappingentry;
        }

        public final Object[] newArray(int i)
        {
            return new MappingEntry[i];
        }

        private SoftKeyDef softKeys[];

        SoftKeyCreator(SoftKeyDef asoftkeydef[])
        {
            softKeys = asoftkeydef;
            if(softKeys == null)
                throw new NullPointerException();
            else
                return;
        }
    }


    /**
     * States {0, 4} with values {A, null}, mask 4 and A at index 2 write int 2, long 0, int 2,
     * long 4, int -1, long 4. Each non-null key must have an entry in keyIndexes.
     */
    static final class SoftKeyWriter
        implements ParcelUtil.IParcelWriter
    {

        public final void writeToParcel(Parcel parcel, Parcelable parcelable, int i)
        {
            MappingEntry mappingentry = (MappingEntry)parcelable;
            if(mappingentry == null)
            {
                parcel.writeInt(-1);
            } else
            {
                int j = mappingentry.states.length;
                parcel.writeInt(j);
                for(int k = 0; k < j; k++)
                {
                    parcel.writeLong(mappingentry.states[k]);
                    SoftKeyDef softkeydef = ((SoftKeyDef[])mappingentry.values)[k];
                    if(softkeydef == null)
                    {
                        parcel.writeInt(-1);
                    } else
                    {
                        int l = ((Integer)keyIndexes.get(softkeydef)).intValue();
                        parcel.writeInt(l);
                    }
                }

                parcel.writeLong(mappingentry.stateMask);
            }
        }

        private Map keyIndexes;

        SoftKeyWriter(Map map)
        {
            keyIndexes = map;
            if(keyIndexes == null)
                throw new NullPointerException();
            else
                return;
        }
    }


    /**
     * Reads keyDefs, then keyDefArrays, the order KeyMappingWriter writes them; the constructor
     * recomputes stateMask.
     */
    static final class KeyMappingCreator
        implements android.os.Parcelable.Creator
    {

        public final KeyMappingDef readKeyMapping(Parcel parcel)
        {
            SparseArray sparsearray = ParcelUtil.readSparseArray(parcel, softKeyCreator);
            SparseArray sparsearray1 = ParcelUtil.readSparseArray(parcel, softKeyGroupCreator);
            return new KeyMappingDef(sparsearray, sparsearray1);
        }

        public final Object createFromParcel(Parcel parcel)
        {
            return readKeyMapping(parcel);
        }

        public final Object[] newArray(int i)
        {
            return new KeyMappingDef[i];
        }

        private SoftKeyCreator softKeyCreator;
        private SoftKeyGroupCreator softKeyGroupCreator;

        /**
         * Both creators share one key array, so single keys and group members resolve against the
         * same numbering.
         */
        KeyMappingCreator(SoftKeyDef asoftkeydef[])
        {
            softKeyCreator = new SoftKeyCreator(asoftkeydef);
            softKeyGroupCreator = new SoftKeyGroupCreator(asoftkeydef);
        }
    }


    /**
     * Writes keyDefs, then keyDefArrays, using one index map for both.
     */
    static final class KeyMappingWriter
        implements ParcelUtil.IParcelWriter
    {

        public final void writeKeyMapping(Parcel parcel, KeyMappingDef keymappingdef, int i)
        {
            ParcelUtil.writeSparseArray(parcel, keymappingdef.keyDefs, i, softKeyWriter);
            ParcelUtil.writeSparseArray(parcel, keymappingdef.keyDefArrays, i, softKeyGroupWriter);
        }

        public final void writeToParcel(Parcel parcel, Parcelable parcelable, int i)
        {
            writeKeyMapping(parcel, (KeyMappingDef)parcelable, i);
        }

        private SoftKeyWriter softKeyWriter;
        private SoftKeyGroupWriter softKeyGroupWriter;

        /**
         * Decoding needs a KeyMappingCreator built with the key list whose positions match this
         * map, as collectKeyDefs produces.
         */
        KeyMappingWriter(Map map)
        {
            softKeyWriter = new SoftKeyWriter(map);
            softKeyGroupWriter = new SoftKeyGroupWriter(map);
        }
    }

}
