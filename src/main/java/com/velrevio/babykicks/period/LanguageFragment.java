/*
 * Shows a list of ten languages and marks the one saved under the "Language" preference. On a tap
 * it saves the new position, switches the app language, refreshes the labels and tells every
 * registered listener. The position is the only value stored, so the order of labels in fillLabels
 * decides what each index means. Listeners sit in a static list shared by all instances, so a
 * registration outlasts any one screen until removeLanguageListener is called.
 */
package com.velrevio.babykicks.period;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.adapter.LanguageAdapter;
import com.velrevio.babykicks.ui.fragment.BaseFragment;
import com.velrevio.babykicks.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageFragment extends BaseFragment {
    ListView languageList;
    List<String> startLabels;
    List<String> endLabels;

    LanguageAdapter languageAdapter;

    /**
     * Because the list is static, entries stay across fragment instances, and every registered
     * listener receives the position on each language tap.
     */
    static List<LanguageChangeListener> languageListeners = new ArrayList<>();

    public interface LanguageChangeListener {
        public void onLanguageChanged(int position);
    }

    private void initList() {
        setupAdapter();
    }

    /**
     * Clears and refills the same two list objects instead of making new ones. Both end up with
     * ten entries in the same language order, at indexes 0 through 9.
     */
    private void fillLabels() {
        startLabels.clear();
        endLabels.clear();

        startLabels.add(getString(R.string.startEn));
        startLabels.add(getString(R.string.startFr));
        startLabels.add(getString(R.string.startDe));
        startLabels.add(getString(R.string.startIt));
        startLabels.add(getString(R.string.startJp));
        startLabels.add(getString(R.string.startPt));
        startLabels.add(getString(R.string.startRu));
        startLabels.add(getString(R.string.startZh));
        startLabels.add(getString(R.string.startEs));
        startLabels.add(getString(R.string.TrStart));

        endLabels.add(getString(R.string.endEn));
        endLabels.add(getString(R.string.endFr));
        endLabels.add(getString(R.string.endDe));
        endLabels.add(getString(R.string.endIt));
        endLabels.add(getString(R.string.endJp));
        endLabels.add(getString(R.string.endPt));
        endLabels.add(getString(R.string.endRu));
        endLabels.add(getString(R.string.endZh));
        endLabels.add(getString(R.string.endEs));
        endLabels.add(getString(R.string.TrEnd));
    }

    private void setupAdapter() {
        startLabels = new ArrayList<>();
        endLabels = new ArrayList<>();
        fillLabels();
        // The adapter takes the end labels first and the start labels second.
        languageAdapter = new LanguageAdapter(getContext(), endLabels, startLabels);
        languageList.setAdapter(languageAdapter);
        int selectedLanguage = preferences.getInt("Language", 0);

        languageAdapter.setSelectedPosition(selectedLanguage);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // commit writes synchronously, so the new position is stored before the language
                // is applied and before the listeners run.
                preferencesEditor.putInt("Language", position);
                preferencesEditor.commit();
                AppUtils.setAppLanguage(getContext(), position);
                // The labels are read again after setAppLanguage and the adapter is notified, so
                // the list redraws in place.
                fillLabels();
                languageAdapter.notifyDataSetChanged();
                languageAdapter.setSelectedPosition(position);

                if (languageListeners != null) {
                    for (int j = 0; j < languageListeners.size(); j++) {
                        languageListeners.get(j).onLanguageChanged(position);
                    }
                }
            }
        });
    }

    private void bindViews(View view) {
        languageList = (ListView) view.findViewById(R.id.language_lv);
    }

    public static void addLanguageListener(LanguageChangeListener languageChangeListener) {
        // A listener equal to one already present is skipped, so each listener is called once per
        // change however often it registers.
        if (!languageListeners.contains(languageChangeListener)) {
            languageListeners.add(languageChangeListener);
        }
    }

    /** A screen that registered calls this when it is destroyed, so the list does not keep it. */
    public static void removeLanguageListener(LanguageChangeListener languageChangeListener) {
        languageListeners.remove(languageChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.languagelayout, null);
        bindViews(view);
        initList();
        return view;
    }
}
