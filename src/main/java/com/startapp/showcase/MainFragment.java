/*
 * Builds the main screen as a plain ListView with one row per template of every placement, in the
 * order PlacementsConfig gives them, so PlacementsConfig.init must have run first. Three lists are
 * filled side by side and share row indexes. A tap reads the placement id and the template at its
 * position and starts AdActivity with them as extras.
 */
package com.startapp.showcase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.startapp.showcase.logic.model.Placement;
import com.startapp.showcase.logic.model.PlacementsConfig;
import com.startapp.showcase.logic.model.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: every template of every placement. Tapping one shows it in AdActivity.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These three lists are kept parallel: index i in each one is row i of the adapter, and
        // the click handler relies on that.
        final List<String> placementIds = new ArrayList<String>();
        final List<Template> templates = new ArrayList<Template>();
        List<String> items = new ArrayList<String>();

        for (Placement placement : PlacementsConfig.getInstance().getPlacements()) {
            for (Template template : placement.getTemplates()) {
                // A template that names its own placement is requested under that placement;
                // otherwise it is requested under the placement that lists it.
                placementIds.add(template.getPlacement() != null ? template.getPlacement() : placement.getId());
                templates.add(template);
                items.add(template.getName() + " - " + placement.getName());
            }
        }

        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AdActivity.class);
                intent.putExtra("Placement", placementIds.get(position));
                intent.putExtra("Template", templates.get(position));
                startActivity(intent);
            }
        });
        return list;
    }
}
