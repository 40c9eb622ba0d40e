/*
 * Edits the language filter of one screen, whose prefix arrives in the "key" extra. The stored
 * array is read into selectedLanguages, and the language checks edit that list in place. Apply
 * writes the list back and finishes with RESULT_OK, which is what makes MainActivity reload the
 * screen. Leaving by Back stores nothing.
 */
package com.lorrilix.minitv.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorrilix.minitv.R;
import com.lorrilix.minitv.fragments.LanguageFragment;
import com.lorrilix.minitv.utils.AppSharedPrefrence;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The language filter of one screen. Apply stores the checked languages under the screen's key +
 * "language" as a JSON array ("" for none) and returns OK; Clear unchecks them all.
 */
public class FilterActivity extends AppCompatActivity {

    public static final String EXTRA_FROM_HOME = "isFromHome";
    public static final String EXTRA_ASSET_TYPE = "assetType";
    public static final String EXTRA_KEY = "key";

    public boolean isFromHome;
    public String assetType;
    /** The names of the languages checked. */
    public final List<String> selectedLanguages = new ArrayList<>();
    private String key;
    private LanguageFragment languageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        isFromHome = getIntent().getBooleanExtra(EXTRA_FROM_HOME, false);
        assetType = getIntent().getStringExtra(EXTRA_ASSET_TYPE);
        key = getIntent().getStringExtra(EXTRA_KEY);
        // For key "movie" this reads "movielanguage". An empty value means no language is chosen
        // and is parsed as an empty array.
        String stored = AppSharedPrefrence.getString(this, key + "language");
        try {
            JSONArray languages = new JSONArray(stored.isEmpty() ? "[]" : stored);
            for (int i = 0; i < languages.length(); i++) {
                selectedLanguages.add(languages.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        languageFragment = new LanguageFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.filter_container, languageFragment).commit();
        findViewById(R.id.bt_clear).setOnClickListener(view -> {
            // Only the in-memory list is cleared; the stored filter changes only on Apply.
            selectedLanguages.clear();
            languageFragment.adapterNotify();
        });
        findViewById(R.id.bt_apply).setOnClickListener(view -> {
            // Example: Hindi and Tamil checked give ["Hindi","Tamil"]. None checked gives "",
            // which onCreate reads back as an empty array.
            AppSharedPrefrence.putString(this, key + "language", selectedLanguages.isEmpty() ? "" : new JSONArray(selectedLanguages).toString());
            setResult(RESULT_OK);
            finish();
        });
    }
}
