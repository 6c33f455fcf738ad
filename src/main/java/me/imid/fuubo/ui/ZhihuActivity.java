/*
 * Lists Zhihu results for a piece of weibo text. The activity passes its intent extras to
 * ZhihuFragment, which reads the text under EXTRA_WEIBO_CONTENT and sends it to Zhihu.query. The
 * handler parses the JSON reply into a list of ZhihuData with Gson, hides the progress view and
 * hands a non-empty list to ZhihuAdapter. Tapping a row opens its detail through Zhihu.viewDetail,
 * and parse or request failures are routed to loadFailed.
 */
package me.imid.fuubo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import me.imid.fuubo.type.ZhihuData;
import me.imid.fuubo.ui.adapter.ZhihuAdapter;
import me.imid.fuubo.ui.base.BaseSwipeBackActivity;
import me.imid.fuubo.vendor.zhihu.Zhihu;

public class ZhihuActivity extends BaseSwipeBackActivity {
    public static String EXTRA_WEIBO_CONTENT = "extra_weibo_content";
    private ZhihuFragment mZhihuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container);
        // The fragment gets the intent extras as they are, so EXTRA_WEIBO_CONTENT must be set by
        // whoever starts this activity.
        mZhihuFragment = ZhihuFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mZhihuFragment).commit();
    }


    public static class ZhihuFragment extends Fragment {
        private String mWeiboContent;
        private ListView mListView;
        private ZhihuAdapter mAdapter;
        private View mProgress;

        public static ZhihuFragment newInstance(Bundle bundle) {
            ZhihuFragment fragment = new ZhihuFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View contentView = inflater.inflate(R.layout.fragment_zhihu, null);
            findViews(contentView);
            // Missing arguments make getArguments return null, so the fragment must be created
            // through newInstance with a non-null bundle.
            mWeiboContent = getArguments().getString(EXTRA_WEIBO_CONTENT);
            View footer = new View(getActivity());
            View header = new View(getActivity());
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.card_padding_vertical, tv, true);
            // getDimension converts the theme value to pixels and the cast truncates; for example,
            // 8dp at density 1.5 gives 12px.
            int cardPaddingVertical = (int)tv.getDimension(getResources().getDisplayMetrics());
            footer.setMinimumHeight(cardPaddingVertical);
            header.setMinimumHeight(cardPaddingVertical);
            // The empty header and footer add top and bottom spacing of that height; both must be
            // added before setAdapter.
            mListView.addHeaderView(header);
            mListView.addFooterView(footer);
            mAdapter = new ZhihuAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            loadData();

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The id comes from the adapter's getItemId, so the header's one-row shift of
                    // positions does not affect which item opens.
                    Zhihu.viewDetail(getActivity(),id);
                }
            });
            return contentView;
        }


        private void findViews(View contentView) {
            mListView = (ListView) contentView.findViewById(R.id.listView);
            mProgress = contentView.findViewById(R.id.progressBar);
        }

        private void loadData() {
            try {
                Zhihu.query(mWeiboContent, new FuuboBaseAsyncHandler<List<ZhihuData>>() {
                    @Override
                    public List<ZhihuData> parseData(String data) throws Exception {
                        // The anonymous TypeToken subclass keeps the generic element type at
                        // runtime, which Gson needs to build ZhihuData objects instead of plain
                        // maps.
                        Type type = new TypeToken<ArrayList<ZhihuData>>() {
                        }.getType();
                        return new Gson().<List<ZhihuData>>fromJson(data, type);
                    }

                    @Override
                    public void onPostExecute(List<ZhihuData> result) throws Exception {
                        mProgress.setVisibility(View.GONE);
                        // An empty result leaves the adapter's current data in place, while the
                        // progress view is hidden in either case.
                        if(!result.isEmpty()) {
                            mAdapter.setData(result);
                        }
                    }

                    @Override
                    protected void onUnCaughtThrowable(Throwable t) {
                        loadFailed();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                loadFailed();
            }
        }
        private void loadFailed(){

        }

    }
}
