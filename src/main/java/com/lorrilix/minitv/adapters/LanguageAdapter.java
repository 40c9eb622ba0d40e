/*
 * Shows one checkbox per language and writes each check straight into the list that FilterActivity
 * holds, so Apply saves what is checked without asking the adapter. Each bind reads a check's
 * state back from that list.
 */
package com.lorrilix.minitv.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lorrilix.minitv.R;
import com.lorrilix.minitv.activities.FilterActivity;
import com.lorrilix.minitv.models.LanguageResponseModel;

import java.util.List;

/**
 * A check for each language. The checks are FilterActivity's selection of language names.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {

    private final List<LanguageResponseModel.Language> languages;
    private final List<String> selection;

    public LanguageAdapter(List<LanguageResponseModel.Language> languages, Activity activity) {
        this.languages = languages;
        // Holds the activity's list itself, not a copy. The activity must be a FilterActivity, or
        // the cast throws.
        this.selection = ((FilterActivity) activity).selectedLanguages;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_language, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String name = languages.get(position).name;
        // A recycled holder still has the listener of its previous row. Removing it first stops
        // setChecked from editing that row's language.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(name);
        holder.check.setChecked(selection.contains(name));
        holder.check.setOnCheckedChangeListener((button, checked) -> {
            // Removing before adding keeps each name at most once; for example, checking Hindi a
            // second time still leaves one "Hindi".
            selection.remove(name);
            if (checked) {
                selection.add(name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;

        Holder(View row) {
            super(row);
            check = row.findViewById(R.id.cb_language);
        }
    }
}
