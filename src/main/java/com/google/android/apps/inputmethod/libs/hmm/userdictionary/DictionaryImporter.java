package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface;

/**
 * Imports the given entries into a dictionary.
 */
public class DictionaryImporter implements DictionaryFormat.DictionaryEntrySink {
    public final DictionaryAccessor mAccessor;

    public DictionaryImporter(DictionaryAccessor accessor) {
        mAccessor = accessor;
    }

    @Override
    public boolean write(MutableDictionaryAccessorInterface.Entry entry) throws DictionaryImportExportException {
        // Refuse further entries once the dictionary holds 500000 of them; the id is the error message resource.
        if (mAccessor.getDictionarySize() >= AbstractHmmEngineFactory.USER_DICTIONARY_CAPACITY) {
            throw new DictionaryImportExportException(R.string.user_dict_error_full);
        }
        return mAccessor.insertOrUpdate(entry);
    }
}
