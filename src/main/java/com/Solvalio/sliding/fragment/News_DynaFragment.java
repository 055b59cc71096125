/*
 * Shows one news category, chosen by nid and ExamId, as a pull-to-refresh list with a search box.
 * Each page comes from NewsService.getNewsByCategory on a new worker thread, and the result is
 * applied on the main thread through a Handler. The first time the fragment becomes visible with
 * no list, setUserVisibleHint fetches the current page into handler, which builds the adapter or
 * shows the retry panel. Pull-down, the search button and the keyboard action all go through
 * getNewInfo, which resets page to 1, while load-more goes through getAppendInfo, which advances
 * page and appends to dataa. The fields page, kvalue, dataa and lvn are shared by all these paths,
 * so a search keyword stays in force for every later refresh and load-more.
 */
package com.Solvalio.sliding.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Solvalio.Activity.NewsDetail;
import com.Solvalio.adapter.lvNewsAdapter;
import com.Solvalio.entity.News;
import com.Solvalio.service.NewsService;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.updownToLoad.PullDownView;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <h1>动态管理页面</h1>
 */
public class News_DynaFragment extends Fragment implements View.OnTouchListener, View.OnClickListener{

    String text = null;
    ProgressBar pb;
    boolean isNulldata = false;
    ListView listView;

    public int nid = 0;
    /**
     * Sent as the ln argument of every getNewsByCategory call, next to page.
     */
    public int ln = 15;
    /**
     * Page number for the next request, starting at 1. getNewInfo sets it back to 1, getAppendInfo
     * raises it before fetching, and the load-more handler lowers it again when the append fails:
     * page 3 becomes 4 for the request and returns to 3 on a null result.
     */
    public int page = 1;
    public int ExamId = 0;
    public int etype = 0;

    private Context parentAc = null;
    /**
     * Search keyword sent with every request. It stays empty until the search button or keyboard
     * action stores the trimmed box text, and it is then kept for later refreshes and load-more.
     */
    public String kvalue = "";
    // 年份
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
    /**
     * Relies on formatter being declared above it, because field initializers run in declaration
     * order. It holds the current four-digit year as an int.
     */
    public int year = Integer.parseInt(formatter.format(new Date()));
    public List<News> apenddataa = null;
    public boolean isFirst = true;
    /**
     * Set when the last load through handler failed; while it is true, onClick case 2 will not
     * advance the page.
     */
    public boolean isErr = false;
    EditText search;
    LinearLayout tv_err;
    PullDownView pullDownView;
    lvNewsAdapter lvn = null;
    /**
     * List behind the adapter. It is null until the first successful load, which is what lets
     * setUserVisibleHint start the initial fetch and onCreateView decide whether to rebuild the
     * adapter.
     */
    public List<News> dataa = null;
    Thread CreateThread;
    File cache;

    public News_DynaFragment() {
    }

    /**
     * nid and ExamId are also kept as arguments, which onCreate reads back in an instance that the
     * framework re-creates through the empty constructor; text is then null.
     */
    public News_DynaFragment(String text, int nid) {
        Log.e("NewsFrag", text);
        this.text = text;
        this.nid = nid;
        Bundle args = new Bundle();
        args.putInt("nid", nid);
        setArguments(args);
    }

    /**
     * Like the two-argument constructor, but also carries ExamId, which goes into the arguments
     * too so onCreate restores both values.
     */
    public News_DynaFragment(String text, int nid, int Examid) {
        Log.e("NewsFrag", text);
        this.text = text;
        this.nid = nid;
        this.ExamId = Examid;
        Bundle args = new Bundle();
        args.putInt("nid", nid);
        args.putInt("ExamId", Examid);
        setArguments(args);
    }

    // 消息处理. A load can be answered after onDestroy (handler and getActivity() null), so it
    // posts through itself and takes its inflater from the list.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only obj decides the branch; the what code chosen by the sender (0 or 22) is not
            // read.
            if (msg.obj == null) {
                isErr = true;
                // Shows the error panel, which is clickable to retry through Run_loaddata. The rows
                // shown stay with dataa.
                post(runnableUi_complet);
                showToast("网络异常");
                pullDownView.exceHeaderHidden();
                return;
            } else {
                dataa = (List<News>) msg.obj;
                // Each successful load gets an adapter over its own list, as a refresh does.
                if (null != listView.getAdapter()) {
                    lvn = new lvNewsAdapter(LayoutInflater.from(listView.getContext()), dataa, R.layout.newsframe_listitem, cache);
                    listView.setAdapter(lvn);
                } else {
                    lvn = new lvNewsAdapter(LayoutInflater.from(listView.getContext()),
                            dataa, R.layout.newsframe_listitem, cache);
                    listView.setAdapter(lvn);
                    lvn.notifyDataSetChanged();

                }

                pullDownView.notifyDidDataLoad(false);
                // Clearing both flags lets onClick case 2 advance to the next page again.
                isErr = false;
                isNulldata = false;
                tv_err.setVisibility(View.GONE);
                return;
            }
        }
    };

    // 异常
    Runnable runnableUi_complet = new Runnable() {
        @Override
        public void run() {
            tv_err.setVisibility(View.VISIBLE);
        }

    };

    // 正在加载数据显示加载提示
    Runnable runnableUi_Loading = new Runnable() {

        @Override
        public void run() {
            // 更新界面
            pullDownView.exceHeaderLoad();
            // Posted by Run_loaddata before each fetch, so the retry panel disappears while the
            // request runs.
            tv_err.setVisibility(View.GONE);
        }
    };

    /**
     * Fragment创建时执行
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so a fragment made with the two-argument
            // constructor gets ExamId 0, the same as the field default.
            nid = getArguments().getInt("nid");
            ExamId = getArguments().getInt("ExamId");
        }
        Log.e("NewsFrag", "onCreate:" + text);
    }

    /***
     * 创建视图的时候执行
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("NewsFrag", "onCreateView:" + text);
        // Kept so the keyboard and toast code still have a Context when getActivity() returns
        // null.
        parentAc = getActivity();
        View view = inflater.inflate(R.layout.newsframe_newsstatus_list_pulldown, null);
        // 搜索框及搜索设置
        search = (EditText) view.findViewById(R.id.searchHead_te);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // 看看变化的是什么
                System.out.println(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // 看看变化的是什么
                System.out.println(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onKeyUp_enter();
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after the search. Every action id triggers the search.
                return false;
            }
        });
        // 设置提交监听
        ImageButton imgbtn = (ImageButton) view.findViewById(R.id.searchHead_sure);
        imgbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                kvalue = search.getText().toString().trim();
                upd();
            }
        });
        // 设置上下拉动态数据监听刷新
        pullDownView = (PullDownView) view.findViewById(R.id.pulldownview);
        pullDownView.enableAutoFetchMore(true, 0);
        listView = pullDownView.getListView();
        // 设置加载数据回调
        pullDownView
                .setOnPullDownListener(new PullDownView.OnPullDownListener() {
                    // 刷新
                    @Override
                    public void onRefresh() {
                        // Reloads page 1 with the current kvalue. On success it replaces both
                        // dataa and the adapter with the new list.
                        getNewInfo(new Handler() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    List<News> t_dataa = (List<News>) msg.obj;
                                    if (t_dataa != null) {
                                        lvn = null;
                                        dataa = t_dataa;
                                        lvn = new lvNewsAdapter(getActivity()
                                                .getLayoutInflater(), t_dataa, R.layout.newsframe_listitem, cache);
                                        listView.setAdapter(lvn);
                                        lvn.notifyDataSetChanged();
                                        pullDownView.notifyDidRefresh(t_dataa.isEmpty());
                                    } else {
                                        // On failure the old rows stay. If no adapter was ever
                                        // set, lvn is null and the notify call throws into the
                                        // catch, which still shows the toast.
                                        pullDownView.exceHeaderHidden();
                                        lvn.notifyDataSetChanged();
                                        pullDownView.notifyDidRefresh(false);
                                        showToast("网络异常");
                                    }
                                } catch (Exception e) {
                                    showToast("网络异常");
                                }
                            }
                        });
                    }

                    // 加载更多
                    @Override
                    public void onLoadMore() {
                        getAppendInfo(new Handler() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void handleMessage(Message msg) {
                                List<News> data = (List<News>) msg.obj;
                                Log.e("LoadMore", "page:" + page);
                                try {
                                    // A null result from a failed request, or a null dataa, makes
                                    // addAll throw, so the catch covers both failure cases.
                                    dataa.addAll(data);
                                    lvn.notifyDataSetChanged();
                                    pullDownView.notifyDidLoadMore(data
                                            .isEmpty());
                                } catch (Exception e) {
                                    // Undoes the page++ from getAppendInfo so the next load-more
                                    // asks for the same page again; a failed request for page 4
                                    // leaves page at 3.
                                    page--;
                                    lvn.notifyDataSetChanged();
                                    pullDownView.notifyDidLoadMore(false);
                                    showToast("网络异常");
                                }
                            }
                        });
                    }
                });
        pb = (ProgressBar) view.findViewById(R.id.load_dnews_progress);
        tv_err = (LinearLayout) view.findViewById(R.id.load_dnews_err);
        // Clicks on the retry panel reach onClick, which reloads the current page through
        // Run_loaddata.
        tv_err.setOnClickListener(this);
        // 设置listView的响应
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cast requires the list to return a HeaderViewListAdapter wrapping lvn, which
                // ListView does once header or footer views are added. setSelectItem followed by
                // invalidation marks the tapped row.
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                ((lvNewsAdapter) headerAdapter.getWrappedAdapter()).setSelectItem(position);
                ((lvNewsAdapter) headerAdapter.getWrappedAdapter()).notifyDataSetInvalidated();
                Intent intent = new Intent(getActivity(), NewsDetail.class);
                // position indexes dataa directly. The item's Id, Tit and Url go to NewsDetail as
                // nId, title and npath.
                intent.putExtra("nId", dataa.get(position).Id);
                intent.putExtra("title", dataa.get(position).Tit);
                intent.putExtra("npath", dataa.get(position).Url);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // dataa outlives the view, so a re-created view rebuilds the adapter from the kept list
        // instead of fetching, and hides the progress bar.
        if (dataa != null) {

            lvn = new lvNewsAdapter(inflater, dataa, R.layout.newsframe_listitem, cache);
            listView.setAdapter(lvn);
            pb.setVisibility(View.GONE);
            pullDownView.notifyDidDataLoad(false);
        }
        return view;
    }

    public String getText() {
        return text;
    }

    @Override
    public void onDestroy() {
        Log.e("NewsFrag", "onDestroy:" + text);
        // Run_loaddata checks handler first, so one started after this returns without fetching.
        // The exception path of the initial loader checks it as well.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.e("NewsFrag", "onDetach:" + text);
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.e("NewsFrag", "onPause:" + text);
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("NewsFrag", "onResume:" + text);
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.e("NewsFrag", "onStart:" + text);
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.e("NewsFrag", "onStop:" + text);
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 触摸事件
        return false;
    }

    /**
     * 执行更新操作
     */
    public void upd() {
        // Same refresh as onRefresh: page goes back to 1 and kvalue is applied as it now stands.
        // If getActivity() is null when the result arrives, the exception is caught and only the
        // toast shows.
        getNewInfo(new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                try {
                    List<News> t_dataa = (List<News>) msg.obj;
                    if (t_dataa != null) {
                        lvn = null;
                        dataa = t_dataa;
                        lvn = new lvNewsAdapter(getActivity()
                                .getLayoutInflater(), t_dataa, R.layout.newsframe_listitem, cache);
                        listView.setAdapter(lvn);
                        lvn.notifyDataSetChanged();
                        pullDownView.notifyDidRefresh(t_dataa.isEmpty());
                    } else {
                        pullDownView.exceHeaderHidden();
                        lvn.notifyDataSetChanged();
                        pullDownView.notifyDidRefresh(false);
                        showToast("网络异常");
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A load starts only when the fragment is visible and has no list. A success sets dataa
        // and stops later loads here, while after a failure dataa stays null, so becoming visible
        // again retries.
        if (isVisibleToUser && dataa == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<News> data = NewsService.getNewsByCategory(nid, ln, page, kvalue, ExamId);
                        int w = 22;
                        if (data == null) {
                            w = 0;
                        }
                        handler.sendMessage(handler.obtainMessage(w, data));
                        return;
                    } catch (Exception e) {
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(22, null));
                            e.printStackTrace();
                        }
                        return;
                    }
                }


            }).start();
        }
    }

    // onclick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1:
                // Literal ids 1 and 2 step the page back or forward and reload it through
                // Run_loaddata; stepping back never takes page below 1.
                if (page != 1) {
                    page--;
                    new Thread(new Run_loaddata()).start();
                }
                break;
            case 2:
                // Forward paging is blocked while the last load failed or isNulldata is set.
                if (!isNulldata && !isErr) {
                    page++;
                    new Thread(new Run_loaddata()).start();
                }
                break;
            case R.id.load_dnews_err:
                // Retries the current page with the current kvalue.
                new Thread(new Run_loaddata()).start();
                break;
            default:
                break;
        }
    }

    // 子线程
    public class Run_loaddata implements Runnable {

        @Override
        public void run() {
            // Does nothing once onDestroy has cleared handler. Otherwise it posts the loading
            // state, fetches the current page and sends the list, or null on an exception so
            // handleMessage shows the retry panel.
            if (handler != null) {
                try {
                    handler.post(runnableUi_Loading);
                    List<News> data = NewsService.getNewsByCategory(
                            nid, ln, page, kvalue, ExamId);
                    handler.sendMessage(handler.obtainMessage(22, data));
                } catch (Exception e) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(22, null));
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 加载更多数据
    private void getAppendInfo(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<News> temp = null;
                try {
                    // page is raised before the request, so the page fetched is one past the last
                    // loaded one; the load-more handler lowers it again on failure.
                    page++;
                    temp = NewsService.getNewsByCategory(
                            nid, ln, page, kvalue, ExamId);
                } catch (Exception e) {
                    // Thread.interrupted() clears this worker's interrupt flag. The exception
                    // leaves temp null, which is delivered like any other result.
                    Thread.interrupted();
                    e.printStackTrace();
                }
                // Sent to the handler passed in, which shadows the handler field, so onDestroy
                // clearing the field does not stop this delivery.
                handler.obtainMessage(0, temp).sendToTarget();
            }
        }).start();
    }

    // 刷新最新数据
    private void getNewInfo(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<News> temp = null;
                try {
                    // Resetting page to 1 makes the next load-more fetch page 2 of the new result
                    // set.
                    page = 1;
                    temp = NewsService.getNewsByCategory(
                            nid, ln, page, kvalue, ExamId);
                } catch (Exception e) {
                    Thread.interrupted();
                    e.printStackTrace();
                }
                handler.obtainMessage(0, temp).sendToTarget();
            }
        }).start();
    }

    // 点击回车事件
    public void onKeyUp_enter() {
        kvalue = search.getText().toString().trim();
        // parentAc is the Activity captured in onCreateView.
        InputMethodManager imm = (InputMethodManager) parentAc.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        upd();

    }


    // / <summary>
    // / 连续点击时，快速响应效果
    // / </summary>
    private Toast mToast;

    /**
     * One Toast is reused, so rapid calls replace the text in place instead of queueing more
     * toasts. It is made from parentAc, as a failed load can be answered after getActivity() has
     * turned null.
     */
    public void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(parentAc, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Hides the shared toast if one was ever created.
     */
    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    // / <summary>
    // / 返回键监听
    // / </summary>
    public void onBackPressed() {
        // Cancels the toast before handing control to the host activity, which must be a
        // MainActivity for the cast to succeed.
        cancelToast();
        ((MainActivity) getActivity()).onBackPressed();
    }
}
