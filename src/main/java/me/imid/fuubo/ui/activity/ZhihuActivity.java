/*
 * Shows the results of Zhihu.query for a piece of post text. The activity passes its Intent extras
 * to a ZhihuFragment, which reads the text under EXTRA_WEIBO_CONTENT, sets up a ListView with a
 * padding header and footer, and starts the query. The async handler parses the JSON response with
 * Gson into ZhihuData items and hands a non-empty list to the adapter. Tapping a row opens its
 * detail by the row id.
 */
package me.imid.fuubo.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.imid.fuubo.R;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.zhihu.ZhihuData;
import me.imid.fuubo.ui.adapter.ZhihuAdapter;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.vendor.zhihu.Zhihu;

public class ZhihuActivity extends BaseFuuboActivity {
    /**
     * Callers put the post text under this key; the fragment reads it from its arguments.
     */
    public static String EXTRA_WEIBO_CONTENT = "extra_weibo_content";

    private ZhihuFragment mZhihuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container);
        // A new fragment is created and committed on every onCreate, including after recreation.
        mZhihuFragment = ZhihuFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mZhihuFragment).commit();
    }

    public static class ZhihuFragment extends Fragment {
        private ListView mListView;
        private View mProgress;
        private String mWeiboContent;
        private ZhihuAdapter mAdapter;

        public static ZhihuFragment newInstance(Bundle args) {
            ZhihuFragment zhihuFragment = new ZhihuFragment();
            zhihuFragment.setArguments(args);
            return zhihuFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View contentView = inflater.inflate(R.layout.fragment_zhihu, null);
            findViews(contentView);
            mWeiboContent = getArguments().getString(EXTRA_WEIBO_CONTENT);
            View header = new View(getActivity());
            View footer = new View(getActivity());
            TypedValue typedValue = new TypedValue();
            // The theme attribute card_padding_vertical is resolved to pixels. The empty header
            // and footer views use that value as their minimum height, adding spacing above the
            // first card and below the last.
            getActivity().getTheme().resolveAttribute(R.attr.card_padding_vertical, typedValue, true);
            int padding = (int) typedValue.getDimension(getResources().getDisplayMetrics());
            header.setMinimumHeight(padding);
            footer.setMinimumHeight(padding);

            // The header and footer are added before setAdapter because older ListView versions
            // reject header views added after an adapter is set.
            mListView.addHeaderView(header);
            mListView.addFooterView(footer);
            mAdapter = new ZhihuAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            loadData();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // id is the item id reported for the tapped row and is passed straight to
                    // viewDetail.
                    Zhihu.viewDetail(getActivity(), id);
                }
            });
            return contentView;
        }

        private void findViews(View view) {
            mListView = ((ListView) view.findViewById(R.id.listView));
            mProgress = view.findViewById(R.id.progressBar);
        }

        private void loadData() {
            try {
                Zhihu.query(mWeiboContent, new FuuboBaseAsyncHandler<List<ZhihuData>>() {
                    @Override
                    public List<ZhihuData> parseData(String result) throws Exception {
                        // The anonymous TypeToken subclass keeps the generic type
                        // ArrayList<ZhihuData>, so Gson builds a typed list instead of raw maps.
                        Type type = new TypeToken<ArrayList<ZhihuData>>() {
                        }.getType();
                        return new Gson().fromJson(result, type);
                    }

                    @Override
                    public void onPostExecute(List<ZhihuData> zhihuData) throws Exception {
                        // The progress view is hidden whether or not results came back. An empty
                        // list leaves the adapter unchanged.
                        mProgress.setVisibility(View.GONE);
                        if (!zhihuData.isEmpty())
                            mAdapter.setData(zhihuData);
                    }

                    @Override
                    protected void onUnCaughtThrowable(Throwable t) {
                        // Errors raised while handling the query are logged and routed to
                        // loadFailed.
                        loadFailed();
                        Log.e("t", t.toString());
                    }
                });
            } catch (IOException e) {
                // An IOException thrown while starting the query takes the same loadFailed path as
                // asynchronous errors.
                e.printStackTrace();
                loadFailed();
            }
        }

        private void loadFailed() {

        }
    }
}
