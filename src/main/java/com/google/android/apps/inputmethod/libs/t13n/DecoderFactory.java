package com.google.android.apps.inputmethod.libs.t13n;

import unnamed.Maps;

import java.util.Map;

/**
 * Java wrapper for the native decoder factory.
 */
public class DecoderFactory {

  /**
   * Transliteration methods.
   */
  public static enum DecodingMethod {
    DEFAULT, TWO_STROKE
  }

  // Locales supported for transliteration
  public static final String AMHARIC = "am-t-m0-ime";
  public static final String ARABIC = "ar-t-m0-ime";
  public static final String BENGALI = "bn-t-m0-ime";
  public static final String GREEK = "el-t-m0-ime";
  public static final String GUJARATI = "gu-t-m0-ime";
  public static final String HEBREW = "he-t-m0-ime";
  public static final String HINDI = "hi-t-m0-ime";
  public static final String KANNADA = "kn-t-m0-ime";
  public static final String MALAYALAM = "ml-t-m0-ime";
  public static final String MARATHI = "mr-t-m0-ime";
  public static final String NEPALI = "ne-t-m0-ime";
  public static final String PERSIAN = "fa-t-m0-ime";
  public static final String ORIYA = "or-t-m0-ime";
  public static final String PUNJABI = "pa-t-m0-ime";
  public static final String RUSSIAN = "ru-t-m0-ime";
  public static final String SANSKRIT = "sa-t-m0-ime";
  public static final String SERBIAN = "sr-t-m0-ime";
  public static final String SINHALESE = "si-t-m0-ime";
  public static final String TAMIL = "ta-t-m0-ime";
  public static final String TELUGU = "te-t-m0-ime";
  public static final String TIGRINYA = "ti-t-m0-ime";
  public static final String URDU = "ur-t-m0-ime";

  // The native object of the factory.
  private final long mNativeDecoderFactory;
  // The java decoder object map which key is the java decoder and value is
  // the corresponding native decoder.
  private Map mDecoderObjectMap = Maps.newHashMap();
  // As a factory, this class is responsible for creating and
  // releasing this instance.
  private static DecoderFactory sDecoderFactory = null;

  // Create and destory data manager and decoder objects.
  private native long nativeCreateDecoder(String languageCode, DecodingMethod decodingMethod);
  private native long nativeGetDataManager();
  private native void nativeReleaseDecoder(long decoder);
  private native void nativeReleaseDecoderFactory();
  private static native long nativeGetDecoderFactory();

  /**
   * The constructor is private so that only factory can create it.
   *
   * @param decoder Pointer to the native decoder factory object.
   */
  private DecoderFactory(long decoder) {
    mNativeDecoderFactory = decoder;
  }

  /**
   * Created lazily. Returns null while the native factory returns 0, and retries on the next call.
   */
  public static synchronized DecoderFactory getInstance() {
    if (sDecoderFactory == null) {
      long decoderFactory = nativeGetDecoderFactory();
      if (decoderFactory != 0) {
        sDecoderFactory = new DecoderFactory(decoderFactory);
      }
    }
    return sDecoderFactory;
  }

  /**
   * After this, getInstance creates a new factory. Decoders recorded in the map are not released
   * here.
   */
  public static synchronized void releaseDecoderFactory() {
    if (sDecoderFactory != null) {
      sDecoderFactory.nativeReleaseDecoderFactory();
      sDecoderFactory = null;
    }
  }

  /**
   * Returns a new wrapper on every call, or null when the native side returns 0.
   */
  public DataManager getDataManager() {
    long nativeDataManager = nativeGetDataManager();
    DataManagerImpl dataManager = null;
    if (nativeDataManager != 0) {
      dataManager = new DataManagerImpl(nativeDataManager);
    }
    return dataManager;
  }

  public Decoder createDecoder(String languageCode, DecodingMethod decodingMethod) {
    DecoderImpl decoder = null;
    // A result of 0 means creation failed. In that case null is returned and nothing is recorded.
    long nativeDecoder = nativeCreateDecoder(languageCode, decodingMethod);
    if (nativeDecoder != 0) {
      decoder = new DecoderImpl(nativeDecoder);
      mDecoderObjectMap.put(decoder, nativeDecoder);
    }
    return decoder;
  }

  public void releaseDecoder(Decoder decoder) {
    // A decoder that is unknown or already released is ignored, so releasing it twice does
    // nothing.
    Long nativeDecoder = (Long) mDecoderObjectMap.get(decoder);
    if (nativeDecoder != null) {
      nativeReleaseDecoder(nativeDecoder);
      mDecoderObjectMap.remove(decoder);
    }
  }
}
