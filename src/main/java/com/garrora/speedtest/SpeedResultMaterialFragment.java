/*
 * Inflates its layout, hides the host's floating button, builds a two-tab bar with Results
 * selected, and fills the list from a database opened in onViewCreated and closed in
 * onDestroyView. Selecting the first tab replaces this fragment with a new test screen, which ends
 * this view and so closes the database.
 */
package com.garrora.speedtest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The Results tab: the tab bar with Results selected over the stored results. Choosing the Test
 * tab puts the test screen back into the container.
 */
public class SpeedResultMaterialFragment extends Fragment {

    private SpeedResultsOpenHelper mSpeedResultsOpenHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speed_result_material, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // There is no test to start here.
        ((SpeedTestMaterialFragment.DownloadStatusListener) getActivity()).showFab(false);

        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        // The order sets the positions: Test is 0, which the listener checks, and Results is 1.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_test)), false);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_results)), true);
        // Because the listener is registered after the tabs are added, selecting Results above
        // doesn't reach it, so creating this fragment triggers no replace.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new SpeedTestMaterialFragment())
                            .commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A new helper for each view, paired with close() in onDestroyView.
        mSpeedResultsOpenHelper = new SpeedResultsOpenHelper(getActivity());
        ((ListView) view.findViewById(R.id.list_results)).setAdapter(
                new SpeedResultAdapter(getActivity(), mSpeedResultsOpenHelper.getSpeedResults()));
    }

    @Override
    public void onDestroyView() {
        mSpeedResultsOpenHelper.close();
        super.onDestroyView();
    }
}
