/*
 * Lists the saved news entries from the collection store and lets the user select and delete them.
 * On every start, loadCollection clears the shared item list, reads each stored JSON string from
 * CollectionDao and turns it into a NewsItem. The adapter holds that same list, so each change is
 * followed by notifyDataSetChanged. Selection state lives on each NewsItem. The edit button turns
 * on edit mode in this activity and the adapter. The delete button gathers the selected items and
 * asks for confirmation in a dialog; deleteSelected then removes them from the store and reloads.
 */
package com.zaldanix.flynife.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldanix.flynife.R;
import com.zaldanix.flynife.collection.CollectionDao;
import com.zaldanix.flynife.common.ui.ActivityHelper;
import com.zaldanix.flynife.common.ui.ToastHelper;
import com.zaldanix.flynife.news.data.DefaultNewsRepository;
import com.zaldanix.flynife.news.data.NewsItem;
import com.zaldanix.flynife.news.data.NewsRepository;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private RecyclerView recyclerView;
    private TextView editButton;
    private TextView selectAllButton;
    private TextView selectNoneButton;
    private TextView deleteButton;
    private ImageView backButton;
    /**
     * Shared by reference with the adapter built in initViews, so clearing or filling it changes
     * what the list shows once notifyDataSetChanged runs.
     */
    private List<NewsItem> items = new ArrayList<>();
    /**
     * Kept in step with the selected flags by the row click handler one item at a time; the delete
     * button rebuilds it from the flags before asking for confirmation.
     */
    private List<NewsItem> selectedItems = new ArrayList<>();
    /**
     * Each entry parsed without a JSON error adds its id here, including entries with no images
     * that are left out of items.
     */
    private List<String> newsIds = new ArrayList<String>();
    private CollectionAdapter adapter;
    private List<String> savedEntries;
    NewsRepository newsRepository = new DefaultNewsRepository();
    /**
     * Tells whether the list is in select-and-delete mode; onBackPressed reads it to leave that
     * mode instead of closing the page.
     */
    private boolean editMode = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        context = this;

        // initViews must run first, because bindListeners sets listeners on the views and on the
        // adapter that initViews creates.
        initViews();

        bindListeners();
    }

    private void bindListeners() {
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        selectNoneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        adapter.setOnItemClickListener(new CollectionAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (!items.get(position).isSelected()) {
                    items.get(position).setSelected(true);
                    selectedItems.add(items.get(position));
                    adapter.notifyDataSetChanged();
                } else {
                    items.get(position).setSelected(false);
                    selectedItems.remove(items.get(position));
                    adapter.notifyDataSetChanged();
                }

                if (selectedItems.size() > 0) {
                    deleteButton.setTextColor(getResources().getColor(R.color.edit_selected));
                } else {
                    deleteButton.setTextColor(getResources().getColor(R.color.edit_default));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The store is read again each time the page comes back into view.
        reloadData();
    }

    private void initViews() {
        ActivityHelper.setupWindow(CollectionActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.collection_recyclerview);
        editButton = (TextView) findViewById(R.id.collection_edit);
        selectAllButton = (TextView) findViewById(R.id.collection_select_all);
        deleteButton = (TextView) findViewById(R.id.collection_delete);
        selectNoneButton = (TextView) findViewById(R.id.collection_select_none);
        backButton = (ImageView) findViewById(R.id.collection_back);

        // The adapter keeps this same list object, not a copy, which loadCollection relies on when
        // it clears and refills items.
        adapter = new CollectionAdapter(context, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void reloadData() {
        loadCollection();
    }

    public void loadCollection() {
        items.clear();
        // queryAll yields one JSON string per saved entry; a null or empty result takes the
        // empty-state branch.
        savedEntries = CollectionDao.getInstance(context).queryAll();

        // With nothing saved, edit mode is dropped, only the edit button is left and the empty
        // placeholder view is shown.
        if(savedEntries == null || savedEntries.size() <= 0){
            RelativeLayout defaultView = (RelativeLayout) findViewById(R.id.default_view);
            editMode = false;
            selectAllButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectNoneButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);

            defaultView.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < savedEntries.size(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(savedEntries.get(i));
                    String newsId = jsonObject.getString("news_id");
                    String title = jsonObject.getString("title");
                    String source = jsonObject.getString("source");
                    // Keeps the characters at indices 5 through 9 of update_time, so the value
                    // needs at least 10 characters.
                    String time = jsonObject.getString("update_time").substring(5, 10);
                    String content = jsonObject.getString("content");
                    // Only the url field of each image object is kept, in array order.
                    JSONArray imageArray = jsonObject.getJSONArray("images");
                    String[] images = new String[imageArray.length()];
                    for (int j = 0; j < imageArray.length(); j++) {
                        JSONObject image = imageArray.getJSONObject(j);
                        images[j] = image.getString("url");
                    }

                    // Both branches add the same row of view type 1, so any entry with one or more
                    // images is listed and one with none is left out. This is what lets the
                    // adapter read images[0].
                    if (images.length > 0 && images.length < 3) {
                        items.add(new NewsItem(newsId, title, source, time, images, content, 1));
                    } else if (images.length > 2) {
                        items.add(new NewsItem(newsId, title, source, time, images, content, 1));
                    }

                    newsIds.add(newsId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_edit:
                // Edit mode is not entered on an empty list.
                if (items.size()<=0) return;
                editMode = true;
                adapter.editMode = editMode;
                editButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;
            case R.id.collection_select_all:
                // Select-all sets every flag but does not touch selectedItems. The delete case
                // below rebuilds that list from the flags, so deletion still sees them.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(true);
                }
                deleteButton.setTextColor(getResources().getColor(R.color.edit_selected));
                selectAllButton.setVisibility(View.GONE);
                selectNoneButton.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

                break;
            case R.id.collection_select_none:
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }
                deleteButton.setTextColor(getResources().getColor(R.color.edit_default));
                selectAllButton.setVisibility(View.VISIBLE);
                selectNoneButton.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;

            case R.id.collection_delete:
                // Selection is counted from the flags rather than from selectedItems, which
                // select-all and select-none leave unchanged.
                int count = 0;
                selectedItems.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        selectedItems.add(items.get(i));
                        count++;
                    }
                }

                if (count > 0) {
                    // Deletion waits for the dialog: confirm runs deleteSelected, and cancel
                    // dismisses it and keeps every row.
                    CommonDialog dialog = new CommonDialog(this, R.style.dialog, getResources().getString(R.string.delete_content), new CommonDialog.ResultListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                deleteSelected();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                    adapter.notifyDataSetChanged();
                } else {
                    // With nothing selected, a toast asks the user to pick a row and nothing is
                    // deleted.
                    ToastHelper.getInstance(CollectionActivity.this).showTopToast("选择列表为空，请选中一条记录");
                }
                break;
            case R.id.collection_back:
                finish();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and restores the single edit button; only a second back,
        // outside edit mode, closes the page. The selected flags on items are kept.
        if (editMode) {
            editMode = false;
            adapter.editMode = editMode;
            selectAllButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectNoneButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    public void deleteSelected() {
        // Each selected row is removed from the store by its news id before the list is cleared
        // and rebuilt from what remains.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                CollectionDao.getInstance(context).delete(items.get(i).getNewsId());
            }
        }

        if (items != null) items.clear();
        selectedItems.clear();
        // The activity stays in edit mode after a deletion; loadCollection turns it off again if
        // nothing is left.
        editMode = true;
        adapter.notifyDataSetChanged();

        loadCollection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can track the time this page
        // is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
