/*
 * Supplies a one-column grid menu holding a single exit entry and routes a click on it to the
 * owner's exit dialog.
 */
package com.tj.feige.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tj.feige.app.core.listener.GridListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class ExitGridMenuProvider implements GridListener {
    final FeiGeBaseUI owner;

    ExitGridMenuProvider(FeiGeBaseUI owner) {
        this.owner = owner;
    }

    @Override
    public int getAnchorViewId() {
        return R.id.menu_anchor;
    }

    @Override
    public ArrayList createMenuItems(GridView grid) {
        int i;
        grid.setNumColumns(1);
        CharSequence[] texts = new CharSequence[]{"退出"};
        int[] images = new int[]{R.drawable.exit};
        int[] opts = new int[]{1};
        // Each item is a map keyed ItemImage, ItemText and opt; onItemClick reads opt back from
        // the clicked position, so the key names here and there must match.
        ArrayList data = new ArrayList();
        for (i = 0; i < texts.length; i++) {
            HashMap map = new HashMap();
            map.put("ItemImage", Integer.valueOf(images[i]));
            map.put("ItemText", texts[i]);
            map.put("opt", Integer.valueOf(opts[i]));
            data.add(map);
        }
        return data;
    }

    @Override
    public void onItemClick(AdapterView parent, View item, int position, long id) {
        // Opt 1 opens the exit dialog; any other value is ignored.
        switch (((Integer) ((Map) parent.getItemAtPosition(position)).get("opt")).intValue()) {
            case 1:
                this.owner.showExitDialog();
                return;
            default:
                return;
        }
    }

    @Override
    public void onGridUpdated(GridView grid) {
    }
}
