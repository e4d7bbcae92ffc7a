/*
 * Builds the menu buttons at view creation from two parallel arrays, ids and label resources,
 * matched by index. Ids that the server settings turn off are skipped. Every tap goes to the
 * HomeMenuListener given to setListener, so the listener must be set before the view is shown.
 */
package com.obmevio.android.home;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

/**
 * The home menu: one button per entry HomeOverlay handles. What an entry does is HomeOverlay's
 * business; the menu only reports the id.
 */
public class HomeMenu extends BaseFragment {

    // Ids 0 and up are also the entries' indexes in the server's menu settings.
    private static final int[] ITEM_IDS = {0, 1, 2, 5, -1, -2};
    /**
     * Same order and length as ITEM_IDS: the label at index i belongs to the id at index i.
     */
    private static final int[] ITEM_LABELS = {
            R.string.wgstring_menu_account, R.string.wgstring_menu_share,
            R.string.wgstring_menu_user_info, R.string.wgstring_menu_cafe,
            R.string.wgstring_menu_freeze_question, R.string.wgstring_menu_record
    };

    private HomeMenuListener listener;

    public void setListener(HomeMenuListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_menu;
    }

    @Override
    protected void onViewCreated(View view) {
        LinearLayout items = (LinearLayout) view.findViewById(R.id.layout_menu);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            final int id = ITEM_IDS[i];
            // Entries without a settings index (negative ids) are always shown.
            if (id < 0 || WGSDK.get().isEnable(id)) {
                Button button = new Button(getActivity());
                button.setText(ITEM_LABELS[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(id);
                    }
                });
                items.addView(button);
            }
        }
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
    }

    /**
     * Implemented by the page's host; onItemClick gets the entry's id, not its button position.
     */
    public interface HomeMenuListener {
        void onClose();

        void onItemClick(int id);
    }
}
