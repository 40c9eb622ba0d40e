/*
 * Shows the details of one asset: its name or title, release date, synopsis and languages. The
 * asset comes only through the one-argument constructor, and each optional part shows its label
 * and value together or hides both, depending on whether the value is non-empty.
 */
package com.lorrilix.minitv.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilix.minitv.R;
import com.lorrilix.minitv.models.AssetModel;

@SuppressLint("ValidFragment")
public class InfoFragment extends Fragment {


    private View view;
    private TextView tv_title, tv_synopsis, tv_year, tv_released_year,tv_count,text_synopsis,text_language,tv_language;
    private LinearLayout lin_count;

    /**
     * Set only by the one-argument constructor; the no-argument form leaves it null.
     */
    private AssetModel showModel;

    @SuppressLint("ValidFragment")
    public InfoFragment(AssetModel model) {
        this.showModel = model;
    }

    public InfoFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info, container, false);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_synopsis = (TextView) view.findViewById(R.id.tv_synopsis);
        text_synopsis = (TextView) view.findViewById(R.id.text_synopsis);
        text_language = (TextView) view.findViewById(R.id.text_language);
        tv_language = (TextView) view.findViewById(R.id.tv_language);
        tv_year = (TextView) view.findViewById(R.id.tv_year);
        tv_released_year = (TextView) view.findViewById(R.id.tv_released_year);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        lin_count = (LinearLayout) view.findViewById(R.id.lin_count);


        try {

            // name wins over title: with name null and title set, the title is shown, and with
            // both null the title view keeps its layout text.
            if (showModel != null && showModel.name != null) {
                tv_title.setText(showModel.name);
            } else if (showModel != null && showModel.title != null) {
                tv_title.setText(showModel.title);
            }

            // The date label and value are shown or hidden as a pair, so an empty date leaves no
            // label behind; the two sections below follow the same rule.
            if (showModel.release_date != null && showModel.release_date.length() > 0) {
                tv_released_year.setVisibility(View.VISIBLE);
                tv_year.setVisibility(View.VISIBLE);
                tv_year.setText(showModel.release_date);
            } else {
                tv_released_year.setVisibility(View.GONE);
                tv_year.setVisibility(View.GONE);
            }

            if (showModel.synopsis != null && showModel.synopsis.length() > 0) {
                tv_synopsis.setVisibility(View.VISIBLE);
                text_synopsis.setVisibility(View.VISIBLE);
                tv_synopsis.setText((showModel.synopsis));
            } else {
                tv_synopsis.setVisibility(View.GONE);
                text_synopsis.setVisibility(View.GONE);
            }

            if (showModel.languages != null && showModel.languages.length() > 0) {
                tv_language.setVisibility(View.VISIBLE);
                text_language.setVisibility(View.VISIBLE);
                tv_language.setText((showModel.languages));
            } else {
                tv_language.setVisibility(View.GONE);
                text_language.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }


}
