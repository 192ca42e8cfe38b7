// Stand-in for the native HMM decoding engine (with EngineFactory, DataManager, SettingManager,
// MutableDictionaryAccessorInterface and their value types), which can't be had here. Own code,
// written from its callers in libs/hmm: it decodes with the word lists, transliteration rules and
// mutable dictionaries its setting scheme names, from data files the app ships.
package com.google.android.apps.inputmethod.libs.hmm;

import com.google.android.apps.inputmethod.libs.hmm.IHmmEngineWrapper.SeparatorLevel;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;
import com.google.inputmethod.keyboard.decoder.nano.KeyboardData$KeyboardLayout;
import com.google.inputmethod.keyboard.decoder.nano.Touch$TouchData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import unnamed.DictionaryDataItem;
import unnamed.DictionaryDataSetting;
import unnamed.EngineSettingScheme;

/**
 * A decoder over a lattice of inputs: each input unit holds the strings a key press may stand
 * for (one for a QWERTY key, three or four for a 12-key key, a recognizer's guesses for a
 * handwritten character), with scores. For a range of inputs it offers the dictionary words
 * spelled by a path through the alternatives, the transliteration of the typed text (when the
 * engine has rules), the typed text itself, the words it begins, then words one letter away.
 * Selecting a candidate converts its range. Segments, tokens and input units are handles:
 * segment i's one token covers the segment; handles live until the next change.
 */
public class HmmEngineInterface {
  private static final int MAX_CANDIDATES = 30;
  private static final long SEGMENT = 1L << 32;
  private static final long TOKEN = 2L << 32;
  private static final long INPUT_UNIT = 3L << 32;
  private static final long CANDIDATE_TOKEN = 4L << 32;

  private static final class Unit {
    String[] alternatives;
    String[] original;
    float[] scores;
    final InputType type;

    Unit(String[] alternatives, float[] scores, InputType type) {
      this.alternatives = this.original = alternatives;
      this.scores = scores;
      this.type = type;
    }

    /** IndicIme brackets its input with '{' and '}': they bound the word and are not decoded. */
    boolean isMarker() {
      return "{".equals(alternatives[0]) || "}".equals(alternatives[0]);
    }
  }

  private static final class Candidate {
    final String text;
    final int language;
    final int source;
    final CandidateType type;
    final float score;
    final int count;
    final String[] path;

    Candidate(String text, int language, int source, CandidateType type, float score, int count,
        String[] path) {
      this.text = text;
      this.language = language;
      this.source = source;
      this.type = type;
      this.score = score;
      this.count = count;
      this.path = path;
    }
  }

  private static final class Segment {
    final Range range;
    final Candidate conversion;
    final boolean selected;

    Segment(Range range, Candidate conversion, boolean selected) {
      this.range = range;
      this.conversion = conversion;
      this.selected = selected;
    }
  }

  /** Best path first, then the commoner word. */
  private static final Comparator<Candidate> BEST_FIRST = new Comparator<Candidate>() {
    @Override
    public int compare(Candidate a, Candidate b) {
      return a.score != b.score ? Float.compare(b.score, a.score) : b.count - a.count;
    }
  };

  private final DataManager dataManager;
  private final SettingManager settingManager;
  private final String engineId;
  private String[] sourceNames = new String[0];

  private final ArrayList<Unit> units = new ArrayList<Unit>();
  private final TreeMap<Integer, SeparatorLevel> separators =
      new TreeMap<Integer, SeparatorLevel>();
  private final TreeMap<Integer, Segment> conversions = new TreeMap<Integer, Segment>();
  private final TreeMap<Integer, Range> selectedTokens = new TreeMap<Integer, Range>();
  private ArrayList<Segment> segments;

  private final ArrayList<Candidate> candidates = new ArrayList<Candidate>();
  private Range candidateRange;
  private int highlighted = -1;
  private final ArrayList<String[]> tokenCandidates = new ArrayList<String[]>();
  private Range tokenCandidateRange;

  HmmEngineInterface(DataManager dataManager, SettingManager settingManager, String engineId) {
    this.dataManager = dataManager;
    this.settingManager = settingManager;
    this.engineId = engineId;
    refreshData();
  }

  /** Takes the data items of the engine's setting scheme as enrolled now. */
  public void refreshData() {
    EngineSettingScheme scheme = settingManager.schemes.get(engineId);
    ArrayList<String> names = new ArrayList<String>();
    for (DictionaryDataSetting setting : new DictionaryDataSetting[] {
        scheme.dictionaryData, scheme.localDictionaryData}) {
      for (int i = 0; setting != null && setting.items != null && i < setting.items.length; i++) {
        names.add(setting.items[i].name);
      }
    }
    sourceNames = names.toArray(new String[0]);
  }

  public int getDataSourceIndex(String name) {
    for (int i = 0; i < sourceNames.length; i++) {
      if (sourceNames[i].equals(name)) {
        return i;
      }
    }
    return -1;
  }

  public void close() {
  }

  public void reset() {
    units.clear();
    separators.clear();
    conversions.clear();
    selectedTokens.clear();
    changed();
  }

  private void changed() {
    segments = null;
    candidates.clear();
    candidateRange = null;
    highlighted = -1;
    tokenCandidates.clear();
    tokenCandidateRange = null;
  }

  // Input.

  public Range getDecodingRange() {
    return new Range(0, units.size());
  }

  /** Appends one input unit whose alternatives are {@code inputs}, best first. */
  public int append(ScoredInput[] inputs, InputType type) {
    if (inputs.length == 0) {
      return 0;
    }
    String[] alternatives = new String[inputs.length];
    float[] scores = new float[inputs.length];
    for (int i = 0; i < inputs.length; i++) {
      alternatives[i] = inputs[i].string;
      scores[i] = inputs[i].score;
    }
    units.add(new Unit(alternatives, scores, type));
    changed();
    return 1;
  }

  /** Appends an input unit at the end, or adds an alternative to the unit at {@code start}. */
  public int addInputEdge(int start, int end, ScoredInput input, InputType type) {
    if (start == units.size()) {
      return append(new ScoredInput[] {input}, type);
    }
    if (end != start + 1 || start > units.size()) {
      return 0;
    }
    Unit unit = units.get(start);
    int n = unit.original.length;
    String[] alternatives = Arrays.copyOf(unit.original, n + 1);
    alternatives[n] = input.string;
    unit.scores = Arrays.copyOf(unit.scores, n + 1);
    unit.scores[n] = input.score;
    unit.alternatives = unit.original = alternatives;
    changed();
    return 1;
  }

  public void delete(Range range) {
    int start = range.startVertexIndex;
    int end = Math.min(range.endVertexIndex, units.size());
    if (start >= end) {
      return;
    }
    for (Range r : selectedTokens.values()) {
      restore(r.startVertexIndex, Math.min(r.endVertexIndex, start));
    }
    units.subList(start, end).clear();
    conversions.values().removeIf(s -> s.range.endVertexIndex > start);
    selectedTokens.values().removeIf(r -> r.endVertexIndex > start);
    TreeMap<Integer, SeparatorLevel> kept = new TreeMap<Integer, SeparatorLevel>();
    for (Integer v : separators.keySet()) {
      if (v <= start || v > end) {
        kept.put(v <= start ? v : v - (end - start), separators.get(v));
      }
    }
    separators.clear();
    separators.putAll(kept);
    changed();
  }

  private void restore(int start, int end) {
    for (int i = start; i < end; i++) {
      units.get(i).alternatives = units.get(i).original;
    }
  }

  public boolean setSeparator(int vertex, SeparatorLevel level) {
    vertex = Math.min(vertex, units.size());
    if (level == SeparatorLevel.NO_SEPARATOR) {
      separators.remove(vertex);
    } else {
      separators.put(vertex, level);
    }
    segments = null;
    return true;
  }

  public SeparatorLevel getSeparator(int vertex) {
    SeparatorLevel level = separators.get(vertex);
    return level != null ? level : SeparatorLevel.NO_SEPARATOR;
  }

  /** Marks the inputs before the range's end as context: they segment apart from what follows. */
  public boolean selectRange(Range range) {
    separators.put(range.endVertexIndex, SeparatorLevel.SEGMENT_SEPARATOR);
    segments = null;
    return true;
  }

  // Segments, tokens and input units.

  private ArrayList<Segment> segments() {
    if (segments == null) {
      segments = new ArrayList<Segment>();
      int v = 0;
      while (v < units.size()) {
        Segment conversion = conversions.get(v);
        Range selected = selectedTokens.get(v);
        if (conversion != null || selected != null) {
          segments.add(conversion != null ? conversion : new Segment(selected, null, true));
          v = segments.get(segments.size() - 1).range.endVertexIndex;
          continue;
        }
        int end = v + 1;
        while (end < units.size() && !conversions.containsKey(end)
            && !selectedTokens.containsKey(end)
            && getSeparator(end) != SeparatorLevel.SEGMENT_SEPARATOR
            && units.get(end).type == units.get(v).type) {
          end++;
        }
        segments.add(new Segment(new Range(v, end), null, false));
        v = end;
      }
    }
    return segments;
  }

  private Segment segment(long handle) {
    return segments().get((int) handle);
  }

  private boolean isCandidateToken(long token) {
    return (token & ~0xffffffffL) == CANDIDATE_TOKEN;
  }

  public int getSegmentCount() {
    return segments().size();
  }

  public long getSegment(int index) {
    return SEGMENT | index;
  }

  public Range getSegmentRange(long segment) {
    return segment(segment).range;
  }

  public boolean isSegmentConverted(long segment) {
    return segment(segment).conversion != null;
  }

  public boolean isSegmentConvertible(long segment) {
    Segment s = segment(segment);
    return s.conversion == null && units.get(s.range.startVertexIndex).type != InputType.TARGET_TOKEN;
  }

  public boolean isSegmentTargeted(long segment) {
    return segment(segment).conversion == null;
  }

  public boolean isSegmentTokenFullyMatched(long segment) {
    Candidate conversion = segment(segment).conversion;
    return conversion == null || conversion.type != CandidateType.AUTO_COMPLETION_CANDIDATE;
  }

  public String getSegmentConvertedString(long segment) {
    Segment s = segment(segment);
    if (s.conversion != null) {
      return s.conversion.text;
    }
    Transliterator rules = transliterator();
    String source = source(s.range);
    return rules != null && isSegmentConvertible(segment) ? rules.transliterate(source) : source;
  }

  public int getSegmentTokenCount(long segment) {
    return 1;
  }

  public long getSegmentToken(long segment, int index) {
    return TOKEN | (int) segment;
  }

  public Range getTokenRange(long token) {
    return isCandidateToken(token) ? candidateRange : segment(token).range;
  }

  public String getTokenString(long token) {
    return source(getTokenRange(token));
  }

  public String getTokenConfidentString(long token) {
    return getTokenString(token);
  }

  public String getTokenNormalizedString(long token) {
    return isCandidateToken(token) ? candidates.get((int) token).text
        : getSegmentConvertedString(token);
  }

  public int getTokenLanguage(long token) {
    Candidate c = isCandidateToken(token) ? candidates.get((int) token)
        : segment(token).conversion;
    return c != null ? c.language : 0;
  }

  public boolean isTokenConfident(long token) {
    return true;
  }

  public boolean isTokenSelected(long token) {
    return !isCandidateToken(token) && segment(token).selected;
  }

  public InputType getTokenInputType(long token) {
    return units.get(getTokenRange(token).startVertexIndex).type;
  }

  public int getTokenInputUnitCount(long token) {
    Range r = getTokenRange(token);
    return r.endVertexIndex - r.startVertexIndex;
  }

  public long getTokenInputUnit(long token, int index) {
    return INPUT_UNIT | (getTokenRange(token).startVertexIndex + index);
  }

  public Range getInputUnitRange(long inputUnit) {
    return new Range((int) inputUnit, (int) inputUnit + 1);
  }

  public String getInputUnitString(long inputUnit) {
    return units.get((int) inputUnit).alternatives[0];
  }

  public String getInputUnitConfidentString(long inputUnit) {
    return getInputUnitString(inputUnit);
  }

  public boolean isInputUnitConfident(long inputUnit) {
    return units.get((int) inputUnit).alternatives.length == 1;
  }

  public boolean isInputUnitEmpty(long inputUnit) {
    return getInputUnitString(inputUnit).isEmpty();
  }

  private String source(Range range) {
    StringBuilder text = new StringBuilder();
    for (int i = range.startVertexIndex; i < range.endVertexIndex; i++) {
      text.append(units.get(i).alternatives[0]);
    }
    return text.toString();
  }

  // Decoding.

  private Transliterator transliterator() {
    for (String name : sourceNames) {
      if (dataManager.data.get(name) instanceof Transliterator) {
        return (Transliterator) dataManager.data.get(name);
      }
    }
    return null;
  }

  /** The alternatives of {@code input[unit...]} that spell {@code key} from {@code pos} on. */
  private static boolean spell(String key, List<Unit> input, int unit, int pos, String[] path) {
    if (unit == input.size()) {
      return true;
    }
    for (String alternative : input.get(unit).alternatives) {
      if (!alternative.isEmpty() && key.startsWith(alternative.toLowerCase(Locale.ROOT), pos)) {
        path[unit] = alternative;
        if (spell(key, input, unit + 1, pos + alternative.length(), path)) {
          return true;
        }
      }
    }
    return false;
  }

  private static float score(List<Unit> input, String[] path) {
    float score = 0;
    for (int i = 0; i < path.length; i++) {
      Unit unit = input.get(i);
      score += unit.scores[Arrays.asList(unit.alternatives).indexOf(path[i])];
    }
    return score;
  }

  /** Collects the words spelled by {@code input}: those it spells whole, and those it begins. */
  private void match(List<Unit> input, List<Candidate> exact, List<Candidate> completions) {
    for (int source = 0; source < sourceNames.length; source++) {
      Object data = dataManager.data.get(sourceNames[source]);
      if (!(data instanceof WordDictionary)) {
        continue;
      }
      WordDictionary dictionary = (WordDictionary) data;
      for (int i = 0; i < dictionary.entries.size(); i++) {
        Entry entry = dictionary.entries.get(i);
        Candidate best = null;
        for (String key : dictionary.keys.get(i)) {
          String[] path = new String[input.size()];
          if (spell(key, input, 0, 0, path)) {
            boolean whole = String.join("", path).length() == key.length();
            if (best == null || (whole && best.type != CandidateType.NORMAL_CANDIDATE)) {
              best = new Candidate(entry.value, entry.languageIds.length > 0
                  ? entry.languageIds[0] : 0, source, whole ? CandidateType.NORMAL_CANDIDATE
                  : CandidateType.AUTO_COMPLETION_CANDIDATE, score(input, path), entry.count,
                  path);
            }
          }
        }
        if (best != null) {
          (best.type == CandidateType.NORMAL_CANDIDATE ? exact : completions).add(best);
        }
      }
    }
    Collections.sort(exact, BEST_FIRST);
    Collections.sort(completions, BEST_FIRST);
  }

  /** Words as long as the typed text that differ from it in one letter. */
  private List<Candidate> corrections(String typed) {
    ArrayList<Candidate> found = new ArrayList<Candidate>();
    for (int source = 0; source < sourceNames.length; source++) {
      Object data = dataManager.data.get(sourceNames[source]);
      for (int i = 0; data instanceof WordDictionary
          && i < ((WordDictionary) data).entries.size(); i++) {
        Entry entry = ((WordDictionary) data).entries.get(i);
        for (String key : ((WordDictionary) data).keys.get(i)) {
          int differences = key.length() == typed.length() ? 0 : 2;
          for (int j = 0; differences < 2 && j < key.length(); j++) {
            differences += key.charAt(j) != typed.charAt(j) ? 1 : 0;
          }
          if (differences == 1) {
            found.add(new Candidate(entry.value, entry.languageIds.length > 0
                ? entry.languageIds[0] : 0, source, CandidateType.NORMAL_CANDIDATE, -1,
                entry.count, null));
            break;
          }
        }
      }
    }
    Collections.sort(found, BEST_FIRST);
    return found;
  }

  public boolean fillCandidateList(Range range) {
    changedCandidates(range);
    ArrayList<Unit> input = new ArrayList<Unit>();
    boolean singleAlternatives = true;
    for (int i = range.startVertexIndex; i < range.endVertexIndex; i++) {
      if (!units.get(i).isMarker()) {
        input.add(units.get(i));
        singleAlternatives &= units.get(i).alternatives.length == 1;
      }
    }
    if (input.isEmpty()) {
      return false;
    }
    StringBuilder typed = new StringBuilder();
    float typedScore = 0;
    for (Unit unit : input) {
      typed.append(unit.alternatives[0]);
      typedScore += unit.scores[0];
    }
    ArrayList<Candidate> exact = new ArrayList<Candidate>();
    ArrayList<Candidate> completions = new ArrayList<Candidate>();
    match(input, exact, completions);
    // The typed text, and its transliteration, rank among the words by how likely their input is.
    Transliterator rules = transliterator();
    if (rules != null) {
      exact.add(new Candidate(rules.transliterate(typed.toString()), 0, -1,
          CandidateType.NORMAL_CANDIDATE, typedScore, 0, null));
    }
    exact.add(new Candidate(typed.toString(), 0, -1, CandidateType.CONFIDENT_TOKEN_PATH_CANDIDATE,
        typedScore, 0, null));
    Collections.sort(exact, BEST_FIRST);
    LinkedHashMap<String, Candidate> all = new LinkedHashMap<String, Candidate>();
    for (Candidate c : exact) {
      all.putIfAbsent(c.text, c);
    }
    for (Candidate c : completions) {
      all.putIfAbsent(c.text, c);
    }
    if (singleAlternatives) {
      for (Candidate c : corrections(typed.toString().toLowerCase(Locale.ROOT))) {
        all.putIfAbsent(c.text, c);
      }
    }
    for (Candidate c : all.values()) {
      if (candidates.size() < MAX_CANDIDATES) {
        candidates.add(c);
      }
    }
    highlighted = 0;
    return true;
  }

  private void changedCandidates(Range range) {
    candidates.clear();
    candidateRange = range;
    highlighted = -1;
  }

  public int getCandidateCount() {
    return candidates.size();
  }

  public String getCandidateString(int index) {
    return candidates.get(index).text;
  }

  public Range getCandidateRange(int index) {
    return candidateRange;
  }

  public CandidateType getCandidateType(Integer index) {
    return candidates.get(index).type;
  }

  public int getCandidateTokenCount(int index) {
    return 1;
  }

  public long getCandidateToken(int index, int tokenIndex) {
    return CANDIDATE_TOKEN | index;
  }

  public int getCandidatePrimaryDataSource(int index) {
    return candidates.get(index).source;
  }

  public boolean isCandidateFromSingleDataSource(int index) {
    return true;
  }

  public int getHighlightedCandidate() {
    return highlighted;
  }

  public boolean highlightCandidate(int index) {
    if (index < -1 || index >= candidates.size()) {
      return false;
    }
    highlighted = index;
    return true;
  }

  /** Converts the candidate's range to the candidate. */
  public boolean selectCandidate(int index) {
    if (index < 0 || index >= candidates.size()) {
      return false;
    }
    Range range = candidateRange;
    conversions.put(range.startVertexIndex, new Segment(range, candidates.get(index), false));
    changed();
    return true;
  }

  public boolean deleteCandidate(int index) {
    if (index < 0 || index >= candidates.size()) {
      return false;
    }
    candidates.remove(index);
    highlighted = Math.min(highlighted, candidates.size() - 1);
    return true;
  }

  public void unconvertSegments(Range range) {
    conversions.subMap(range.startVertexIndex, Math.max(range.endVertexIndex,
        range.startVertexIndex + 1)).clear();
    changed();
  }

  // Token candidates: the spellings of a range, e.g. "he", "if" and "ge" for the 12-key 4 3.

  public boolean fillTokenCandidateList(Range range) {
    tokenCandidates.clear();
    tokenCandidateRange = range;
    List<Unit> input = units.subList(range.startVertexIndex, range.endVertexIndex);
    ArrayList<Candidate> exact = new ArrayList<Candidate>();
    ArrayList<Candidate> spelled = new ArrayList<Candidate>();
    match(input, exact, spelled);
    spelled.addAll(0, exact);
    Collections.sort(spelled, BEST_FIRST);
    String[] typed = new String[input.size()];
    for (int i = 0; i < typed.length; i++) {
      typed[i] = input.get(i).alternatives[0];
    }
    spelled.add(new Candidate(null, 0, -1, null, 0, 0, typed));
    LinkedHashMap<String, String[]> distinct = new LinkedHashMap<String, String[]>();
    for (Candidate c : spelled) {
      distinct.putIfAbsent(String.join("", c.path), c.path);
    }
    tokenCandidates.addAll(distinct.values());
    return !tokenCandidates.isEmpty();
  }

  public int getTokenCandidateCount() {
    return tokenCandidates.size();
  }

  public String getTokenCandidateString(int index) {
    return String.join("", tokenCandidates.get(index));
  }

  public Range getTokenCandidateRange(int index) {
    return tokenCandidateRange;
  }

  /** Fixes the inputs of the range to the spelling. */
  public boolean selectTokenCandidate(int index) {
    if (index < 0 || index >= tokenCandidates.size()) {
      return false;
    }
    Range range = tokenCandidateRange;
    String[] path = tokenCandidates.get(index);
    for (int i = 0; i < path.length; i++) {
      units.get(range.startVertexIndex + i).alternatives = new String[] {path[i]};
    }
    selectedTokens.put(range.startVertexIndex, range);
    changed();
    return true;
  }

  /** Fixes each given token's inputs to their best alternatives; returns how many were fixed. */
  public int selectTokens(long[] tokens) {
    ArrayList<Range> ranges = new ArrayList<Range>();
    for (long token : tokens) {
      if (!isSegmentConverted(token) && !isTokenSelected(token)) {
        ranges.add(getTokenRange(token));
      }
    }
    for (Range range : ranges) {
      for (int i = range.startVertexIndex; i < range.endVertexIndex; i++) {
        units.get(i).alternatives = new String[] {units.get(i).alternatives[0]};
      }
      selectedTokens.put(range.startVertexIndex, range);
    }
    changed();
    return ranges.size();
  }

  public void unselectTokens(Range range) {
    restore(range.startVertexIndex, range.endVertexIndex);
    selectedTokens.subMap(range.startVertexIndex, Math.max(range.endVertexIndex,
        range.startVertexIndex + 1)).clear();
    changed();
  }

  // What this engine has no data or model for: next-word predictions, gesture and lattice input.

  public boolean fillPredictionCandidateList() {
    return false;
  }

  public int getPredictionCandidateCount() {
    return 0;
  }

  public String getPredictionCandidateString(int index) {
    throw new IndexOutOfBoundsException("No predictions");
  }

  public boolean setKeyboardLayout(KeyboardData$KeyboardLayout layout) {
    return false;
  }

  public Range bulkInputTouchData(Touch$TouchData touchData, Range addOnRange) {
    return new Range(-1, -1);
  }

  public Range bulkInputWithNativePointer(long nativePointer, Range addOnRange) {
    return null;
  }

  public Range bulkInputWithHandwritingLatticeNativePointer(long nativePointer, Range addOnRange,
      int[] fencePosts) {
    return null;
  }

  public String dumpSourceTokenSequenceVectorPointer(long nativePointer) {
    return "";
  }
}
