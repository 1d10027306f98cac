/*
 * Shows a chapter list inside a popup layout and reports the tapped chapter through Callback. Data
 * comes in either as a flat list or as a two-level map, and the map is flattened into the same
 * mList, with each group title becoming an entry whose id is empty. The adapter reads mList
 * directly and highlights the row whose id equals mClickId. That id changes on a tap or through
 * setDefaultSelectedChapterId, and each change is followed by notifyDataSetChanged so the rows
 * redraw.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.model.entity.ChapterInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class VodChapterListView extends RelativeLayout {

    public VodChapterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VodChapterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VodChapterListView(Context context) {
        super(context);
        init(context);
    }

    private Context mContext;
    private ListView mListView;
    private ChapterAdapter mAdapter;
    private Callback mCallback;
    /**
     * Id of the highlighted chapter; while it is empty no row is highlighted, because getView
     * skips the match.
     */
    private String mClickId = "";
    private List<ChapterInfo> mList;
    private LinkedHashMap<String, List<ChapterInfo>> mMap;
    private void init(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        LayoutInflater.from(mContext).inflate(R.layout.superplayer_chapter_list_popup_view, this);
        mListView = findViewById(R.id.superplayer_lv_quality);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NBSActionInstrumentation.onItemClickEnter(view, i);
                if (mCallback != null && mList != null && mList.size() > 0) {
                    ChapterInfo info = mList.get(i);
                    // Rows with an empty id are group titles, so tapping one neither fires the
                    // callback nor moves the highlight.
                    if(info != null && !TextUtils.isEmpty(info.id)) {
                        mCallback.onChapterSelect(info);
                        mClickId = info.id;
                    }
                }
                // Runs after every tap, even one that changed nothing, so the rows always follow
                // mClickId.
                mAdapter.notifyDataSetChanged();
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        mAdapter = new ChapterAdapter();
        mListView.setAdapter(mAdapter);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void setVideoChapterList(List<ChapterInfo> list) {
        mList.clear();
        // Replaces the contents rather than the reference, because the adapter reads this same
        // list object.
        mList.addAll(list);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setVideoTwoLevelChapterList( LinkedHashMap<String, List<ChapterInfo>> map) {
        mList.clear();
        if (map != null) {
            Set<String> keySet = map.keySet();
            // LinkedHashMap keeps insertion order, so groups appear as added; for example
            // {A:[a1,a2], B:null} becomes [A, a1, a2, B].
            for (String key : keySet) {
                List<ChapterInfo> infoList = map.get(key);
                ChapterInfo main = new ChapterInfo();
                // An empty id marks this entry as a group title for both getView and the click
                // handler.
                main.id = "";
                main.title = key;
                mList.add(main);
                if (infoList != null) {
                    mList.addAll(infoList);
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    class ChapterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows mList, so group title entries are counted as rows.
            return VodChapterListView.this.mList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ChapterItemView itemView = convertView != null ? (ChapterItemView) convertView : new ChapterItemView(mContext);
            // A recycled row keeps its old selection, so it is cleared here before the id match
            // below sets it again.
            itemView.setSelected(false);
            ChapterInfo info = VodChapterListView.this.mList.get(i);
            // An empty id shows the text in the chapter-title view, and any other id shows it in
            // the name view.
            itemView.setName(info.title,TextUtils.isEmpty(info.id));
            if(!TextUtils.isEmpty(mClickId) && mClickId.equals(info.id)) {
                itemView.setSelected(true);
            }

            return itemView;
        }
    }

    public class ChapterItemView extends LinearLayout {
        private TextView mTvChapter;
        private TextView mTvName;

        public ChapterItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        public ChapterItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public ChapterItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.superplayer_chapter_item_view, this);
            mTvChapter = findViewById(R.id.chapter_title);
            mTvName = findViewById(R.id.vod_name);
        }

        public void setName(String name, boolean isChapter) {
            mTvChapter.setText(name);
            mTvName.setText(name);
            // Both views hold the same text, and isChapter decides which of the two is visible.
            mTvChapter.setVisibility(isChapter ? VISIBLE : GONE);
            mTvName.setVisibility(isChapter ? GONE : VISIBLE);
        }


        @Override
        public void setSelected(boolean select) {
            // Only the name view takes the selected state, so group title rows show no highlight.
            mTvName.setSelected(select);
        }
    }
    public void setDefaultSelectedChapterId(String id) {
        // Moves the highlight without calling the callback.
        mClickId = id;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Receives only entries with a non-empty id, and is called before mClickId is updated.
     */
    public interface Callback {
        void onChapterSelect(ChapterInfo chapterInfo);
    }
}
