/*
 * Fetches the languages offered as filters for the asset type chosen in the host FilterActivity
 * and lists them through a LanguageAdapter. onCreateView only inflates and finds the views, and
 * onActivityCreated starts the request. The reply comes back through onResponse or onError, and
 * each of these hides the progress bar and shows the empty text when there is nothing to list. The
 * parsed reply is kept so adapterNotify can rebuild the list without a new request.
 */
package com.lorrilix.minitv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrilix.minitv.R;
import com.lorrilix.minitv.activities.FilterActivity;
import com.lorrilix.minitv.adapters.LanguageAdapter;
import com.lorrilix.minitv.interfaces.ApiResponseListener;
import com.lorrilix.minitv.models.LanguageResponseModel;
import com.lorrilix.minitv.utils.ApiCall;
import com.lorrilix.minitv.utils.ApiConstants;
import com.lorrilix.minitv.utils.AppConstants;
import com.lorrilix.minitv.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LanguageFragment extends Fragment implements ApiResponseListener {

    private View mView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private ProgressBar progressBar;
    private Activity activity;
    LanguageResponseModel responseModel;
    private TextView tv_emptyText;
    @Nullable
    private HashMap<String, String> params = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_language, container, false);
        activity = getActivity();
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        tv_emptyText = (TextView) mView.findViewById(R.id.tv_empty_text);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        progressBar = mView.findViewById(R.id.bar);


        return mView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host exists, because the request reads isFromHome and assetType from the
        // FilterActivity.
        hitWebservice();

    }


    private void hitWebservice() {
        progressBar.setVisibility(View.VISIBLE);
        // Only one query key is chosen. isFromHome sends home=1; one of the five listed types,
        // matched without case, goes under type, so "Movie" sends type=Movie. Any other value goes
        // under content_type.
        if (((FilterActivity) activity).isFromHome) {
            params.put("home", "1");
        } else if (((FilterActivity) activity).assetType.equalsIgnoreCase("livetv") || ((FilterActivity) activity).assetType.equalsIgnoreCase("movie") || ((FilterActivity) activity).assetType.equalsIgnoreCase("vod") || ((FilterActivity) activity).assetType.equalsIgnoreCase("quicky") || ((FilterActivity) activity).assetType.equalsIgnoreCase("channel")) {
            params.put("type", ((FilterActivity) activity).assetType);
        } else {
            params.put("content_type", ((FilterActivity) activity).assetType);
        }

        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        // The stored session id is sent as the authorization header, as on the other requests.
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LANGUAGE_FILTER.path, params, headers, this, "Language", 1);

    }

    @Override
    public void onResponse(String response, int apiCode) {
        // Replies after detaching or while the host finishes are dropped, since the views and
        // adapter context need an attached fragment.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            responseModel = objectMapper.readValue(response, LanguageResponseModel.class);
            if (responseModel.error_code == 200) {
                tv_emptyText.setVisibility(View.GONE);
                // The adapter is set even for an empty result, so an older list is replaced; the
                // empty text is then shown over it.
                mAdapter = new LanguageAdapter(responseModel.result, activity);
                mRecyclerView.setAdapter(mAdapter);
                if (responseModel.result.size() == 0) {
                    tv_emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                tv_emptyText.setVisibility(View.VISIBLE);
            }


        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable reply is treated like an error code: the empty text is shown.
            tv_emptyText.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String response, int apiCode) {
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        tv_emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the list from the last parsed reply without a new request; before any reply has
     * been parsed it does nothing.
     */
    public void adapterNotify() {
        if (responseModel != null) {
            mAdapter = new LanguageAdapter(responseModel.result, activity);
            mRecyclerView.setAdapter(mAdapter);
        }
    }
}
