/*
 * Loads and lists the items of one menu tab, and starts playing the item tapped. The menu id comes
 * from the arguments set by forTab. load reads the filter stored under the parent screen's key and
 * sends it with the request. onResponse refills the one HomeContentModel the adapter reads, and
 * showList updates the progress bar and the empty text. A tap hands the item's code and ids to
 * MainActivity and asks it for the stream.
 */
package com.lorrilix.minitv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.minitv.R;
import com.lorrilix.minitv.activities.MainActivity;
import com.lorrilix.minitv.adapters.HomeOptionsItemsAdapter;
import com.lorrilix.minitv.interfaces.ApiResponseListener;
import com.lorrilix.minitv.models.HomeContentModel;
import com.lorrilix.minitv.models.HomeModel;
import com.lorrilix.minitv.models.MenuTabModel;
import com.lorrilix.minitv.utils.ApiCall;
import com.lorrilix.minitv.utils.ApiConstants;
import com.lorrilix.minitv.utils.AppConstants;
import com.lorrilix.minitv.utils.AppSharedPrefrence;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A pager page: the items of its menu tab, narrowed by the language and genre stored for the
 * screen that holds it. A tap plays the item.
 */
public class TabItemsFragment extends Fragment implements ApiResponseListener {

    private View view;
    private Activity activity;
    /**
     * One list for the fragment's whole life: replies refill it in place, and the adapter reads it
     * directly.
     */
    private final HomeContentModel homeContentModel = new HomeContentModel();
    private HomeOptionsItemsAdapter adapter;

    /**
     * Returns this so the pager adapters can build and configure a page in one expression.
     */
    public TabItemsFragment forTab(MenuTabModel tab) {
        Bundle args = new Bundle();
        args.putString("menu_id", tab._id);
        setArguments(args);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_items, container, false);
        activity = getActivity();
        ListView listView = view.findViewById(R.id.listView);
        // The adapter must exist before load runs, because the reply calls showList, which
        // notifies it.
        adapter = new HomeOptionsItemsAdapter(activity, homeContentModel);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> play(homeContentModel.getResult().get(position), row));
        // A Home menu screen hides the filter until it has a list to narrow.
        if (getParentFragment() instanceof HomeMenuFragment) {
            ((MainActivity) activity).filterIcon(true);
        }
        load();
        return view;
    }

    /** Asks for the tab's items; the screen reloads its pages when its filter changes. */
    private void load() {
        // The parent screen picks the prefix; for example, a Movies page reads "movielanguage" and
        // "moviegenre". An empty language means no language filter.
        String key = ((MainActivity) activity).filterKey(getParentFragment());
        // The bar stays visible until showList runs, on either a reply or an error.
        view.findViewById(R.id.bar).setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("menu_id", getArguments().getString("menu_id"));
        params.put("language", AppSharedPrefrence.getString(activity, key + "language"));
        params.put("genre", AppSharedPrefrence.getString(activity, key + "genre"));
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catlogue);
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headers, this, "Tab_Items", 1);
    }

    private void play(HomeModel item, View row) {
        MainActivity mainActivity = (MainActivity) activity;
        // charge_code must be set before getVideoUrlFromChargeCode, which reads it.
        mainActivity.charge_code = item.code;
        mainActivity.packs = item.getPacks();
        mainActivity.asset_id = item._id;
        // A tap in the list always plays from the start.
        mainActivity.isResume = false;
        // The tapped row's thumbnail is kept on the activity.
        mainActivity.iv_clicked_image = row.findViewById(R.id.thumbnail);
        mainActivity.getVideoUrlFromChargeCode();
    }

    @Override
    public void onResponse(String response, int code) {
        // A reply can arrive after the page is gone; in that case its view and activity are not
        // touched.
        if (!isAdded()) {
            return;
        }
        // Cleared first, so a failed parse or an error code leaves an empty list and the empty
        // text shows.
        homeContentModel.getResult().clear();
        try {
            HomeContentModel page = new ObjectMapper().readValue(response, HomeContentModel.class);
            // Only an error_code of 200 adds items.
            if (page.getError_code() == 200) {
                homeContentModel.addDataToList(page.getResult());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        showList();
    }

    @Override
    public void onError(String message, int code) {
        // Keeps the old items, but hides the bar, and shows the empty text if there are no items.
        if (isAdded()) {
            showList();
        }
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        view.findViewById(R.id.bar).setVisibility(View.GONE);
        TextView emptyText = view.findViewById(R.id.empty_text);
        emptyText.setVisibility(homeContentModel.getResult().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
