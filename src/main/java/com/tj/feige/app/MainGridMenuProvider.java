/*
 * Builds the main screen's four-column grid menu of eight labelled entries and turns a click into
 * an owner action chosen by the entry's opt value.
 */
package com.tj.feige.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tj.feige.app.core.listener.GridListener;
import com.umeng.fb.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class MainGridMenuProvider implements GridListener {
    final MainUI owner;

    MainGridMenuProvider(MainUI owner) {
        this.owner = owner;
    }

    @Override
    public int getAnchorViewId() {
        return R.id.menu_anchor;
    }

    @Override
    public ArrayList createMenuItems(GridView grid) {
        int i;
        grid.setNumColumns(4);
        CharSequence[] texts = new CharSequence[]{"刷新", "意见反馈", "收发列表", "设置", "关于", "连接好友", "传送文件", "退出"};
        // texts, images and opts are parallel and must stay the same length (8). Eight items in 4
        // columns gives 2 rows.
        int[] images = new int[]{R.drawable.grid_refresh, R.drawable.grid_feedback, R.drawable.grid_transfers, R.drawable.grid_settings, R.drawable.grid_about, R.drawable.grid_connect, R.drawable.grid_send, R.drawable.exit};
        int[] opts = new int[]{1, 2, 3, 4, 5, 6, 7, 8};
        // Every map uses the keys ItemImage, ItemText and opt; onItemClick reads opt back, so
        // renaming a key here breaks the click routing.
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
        // The switch keys on opt, not on position, so reordering entries keeps each action as long
        // as the three arrays stay aligned.
        switch (((Integer) ((Map) parent.getItemAtPosition(position)).get("opt")).intValue()) {
            case 1:
                this.owner.refresh();
                return;
            case 2:
                a_2.a(this.owner);
                return;
            case 3:
                this.owner.openFileList();
                return;
            case 4:
                // Settings and about are plain activity starts; nothing comes back from them.
                Intent intent = new Intent(this.owner, FeiGeSetingUI.class);
                this.owner.startActivity(intent);
                return;
            case 5:
                Intent aboutIntent = new Intent(this.owner, FeiGeAboutUI.class);
                this.owner.startActivity(aboutIntent);
                return;
            case 6:
                // The connect entry instead goes through openTelnetActivity, which expects a
                // result.
                openTelnetActivity();
                return;
            case 7:
                this.owner.showFileChooser();
                return;
            case 8:
                this.owner.showExitDialog();
                return;
            default:
                return;
        }
    }

    private void openTelnetActivity() {
        Intent intent = new Intent(this.owner, FeiGeTelnetUI.class);
        // Request code 10000 marks this launch when FeiGeTelnetUI finishes with a result code such
        // as 10001 or 10002, which Android delivers to the owner's onActivityResult.
        this.owner.startActivityForResult(intent, 10000);
    }

    @Override
    public void onGridUpdated(GridView grid) {
    }
}
