/*
 * Shows one daily quote image with a like button and a comments button, and keeps that quote in
 * local storage between launches. When the view is created, a stored-data flag decides the path:
 * either the first stored Qoute is shown from its cached image file (or loaded by Glide from the
 * image base URL), or a spinner is shown while the quote_of_day API is called. A successful
 * response replaces the stored Qoute. Glide then downloads the image, writes it to inspire.png in
 * the app's files directory and saves that file URI back as the quote's disk link. Likes are kept
 * in shared preferences under "like" plus the quote id and posted to a reviews endpoint.
 * Pull-to-refresh on the no-connection view repeats the fetch, and an options item sets the cached
 * image as the wallpaper.
 */
package app.quote.inspirationtomorrow;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.quote.inspirationtomorrow.adapter.WallPaperAdapter;
import app.quote.inspirationtomorrow.models.Qoute;
import app.quote.inspirationtomorrow.utility.Installation;
import app.quote.inspirationtomorrow.utility.Utility;
import app.quote.inspirationtomorrow.utility.VolleyLib;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ContentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView mRecyclerView;
    private WallPaperAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Tag used by most Log calls in this fragment.
     */
    public static final String LOG_TAC = ContentFragment.class.getSimpleName();
    View mRootView;
    /**
     * Shown only when the first fetch fails with no connection; its pull gesture calls onRefresh,
     * which fetches again.
     */
    SwipeRefreshLayout noConnectionView;
    /**
     * Visible only while showLoading is in effect, that is, during a first-run fetch.
     */
    LinearLayout spinnerView;
    ImageView likeImageView;

    public ContentFragment() {
        // Required empty public constructor

    }
    /**
     * Constant state of the like icon's current drawable. It is compared by reference against the
     * not-liked drawable's constant state to decide which way a click toggles.
     */
    Drawable.ConstantState currentImageResource;
    boolean drawableEquals=false;
    ImageView wallpaperImageView;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ContentFragment.
     */
    public static ContentFragment newInstance() {
        // No arguments are set, so the getArguments check in onCreate finds nothing to read.
        ContentFragment fragment = new ContentFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "commentsuserinfo" file holds username, useremail and the per-quote like flags. It
        // is opened here so it is ready before onCreateView reaches showqoute.
        preferences=getContext().getSharedPreferences("commentsuserinfo", Context.MODE_PRIVATE);
        editor=preferences.edit();
        if (getArguments() != null) {

        }
        // Needed for onCreateOptionsMenu to be called and the wallpaper item to appear.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView=inflater.inflate(R.layout.fragment_content, container, false);
        wallpaperImageView=mRootView.findViewById(R.id.imageView);
        quoteCommentsImageView=mRootView.findViewById(R.id.quoteComments);
        likeImageView=mRootView.findViewById(R.id.likeImageView);
        noConnectionView=mRootView.findViewById(R.id.noconnection);
        // The fragment itself handles pulls on the no-connection view.
        noConnectionView.setOnRefreshListener(this);
        spinnerView=mRootView.findViewById(R.id.spinner);
        // The flag is set to true only after a fetched quote has been saved (see getImageofToday).
        // It is taken to mean that at least one stored Qoute exists.
        if(Utility.isdataSet(getContext())){
            Iterator<Qoute> qoutes=Qoute.findAll(Qoute.class);
            qoutes.hasNext();
            // Switches the views to the quote state and wires both buttons before the image is put
            // in place.
            showqoute(mRootView);
            Qoute ref=qoutes.next();
            Bitmap bitmap= null;
            try {
                // An empty disk link means the image was not written yet: bitmap stays null and
                // the Glide fallback loads it from the server. A failed cache read is only logged.
                if(!ref.getDisklink().isEmpty())
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(ref.getDisklink()));

                if(bitmap!=null){
                    wallpaperImageView.setImageBitmap(bitmap);
                    Log.d(LOG_TAC,"Image set from cache");
                }else {
                    // This path only displays the image and never writes a disk link. The URL is
                    // the image base URL string with the stored image name appended, and the
                    // screen drawable is shown until the image arrives.
                    Glide.with(getActivity().getApplicationContext()).load(Uri.parse(getString(R.string.image_base_url)+ref.getImage())).placeholder(R.drawable.screen)
                            .crossFade()
                            .animate(android.R.anim.fade_in)
                            .into(wallpaperImageView);
                }
            } catch (NullPointerException| IOException e) {
                // A failed read leaves the placeholder or empty image view; the error is only
                // printed.
                e.printStackTrace();
            }
        }else{
          // First run with nothing stored: the spinner stays until the image download completes
          // and showqoute runs.
          showLoading();
          getImageofToday();

        }
        return mRootView;
    }

    void getImageofToday(){
        // The GET query carries quote_of_day=1, the access key, the installation id, the app name
        // and the device name.
        Uri baseUri=Uri.parse(getString(R.string.api_base_url));
        Uri.Builder uriBuilder=baseUri.buildUpon();
        uriBuilder.appendQueryParameter("quote_of_day","1");
        uriBuilder.appendQueryParameter("access_key",getString(R.string.API_KEY));
        uriBuilder.appendQueryParameter("user_identifier",
                Installation.id(getContext().getApplicationContext()));
        uriBuilder.appendQueryParameter("app","android");
        uriBuilder.appendQueryParameter("device", Utility.getDeviceName());
        baseUri=uriBuilder.build();
        // the query carries the access key, so it is left out of the log
        Log.d(LOG_TAC,"url: "+baseUri.buildUpon().clearQuery().build().toString());
        // Uses the shared queue from VolleyLib, unlike likeOrUnlike, which creates its own queue.
        RequestQueue mRequestQueue = VolleyLib.getRequestQueue();
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, baseUri.toString(), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(getActivity()==null) return; // the screen was left meanwhile
                        Log.d("LOG",response.toString());
                        // An empty array leaves the stored quote untouched, but the refresh
                        // indicator is still cleared below.
                        if(response.length()>0){
                            try {
                                // Only the first element of the array is used.
                                JSONObject jsonObject= response.getJSONObject(0);
                                //saving qoute in database
                                // The constructor arguments follow the JSON keys id, uri, title,
                                // quote, author, period and image, in that order. A missing key
                                // throws JSONException and nothing is saved.
                                final Qoute newqoute=new Qoute(jsonObject.getLong("id"),jsonObject.getString("uri"),jsonObject.getString("title"),jsonObject.getString("quote"),jsonObject.getString("author"),
                                        jsonObject.getString("period"),jsonObject.getString("image"));
                                // the old quote goes only once the new one is read whole
                                if(Utility.isdataSet(getContext()))
                                    Qoute.deleteAll(Qoute.class);

                                // Saved before the image download, so the row and the flag exist
                                // even if that download never completes.
                                newqoute.save();

                                Utility.setDataisSet(getActivity(),true);
                                Log.d(LOG_TAC,"URL: "+Uri.parse(getString(R.string.image_base_url)+jsonObject.getString("image")).toString());

                                // Receives the decoded bitmap, shows it, and caches it to disk so
                                // later launches and the wallpaper item can read it.
                                SimpleTarget target=new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(final Bitmap bitmap, GlideAnimation glideAnimation) {
                                        if(getActivity()==null) return;
                                        FileOutputStream out = null;
                                        // Called here rather than right after the save, so the
                                        // spinner stays up until the image is ready.
                                        showqoute(mRootView);
                                        wallpaperImageView.setImageBitmap(bitmap);
                                        try {
                                            //deleting old file
                                            File oldfile=new File(getActivity().getApplicationContext().getFilesDir(),"inspire.png");
                                            // The same name is reused, so only one cached image
                                            // ever exists; opening the stream with append false
                                            // also truncates it.
                                            oldfile.delete();
                                            File file=new File(getActivity().getApplicationContext().getFilesDir(),"inspire.png");
                                            out=new FileOutputStream(file,false);
                                            // PNG is lossless, so the quality argument of 100 has
                                            // no effect on the output.
                                            bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
                                            file.setReadable(true,false);
                                            newqoute.setDisklink(Uri.fromFile(file).toString());
                                            newqoute.save();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }finally {
                                            // The stream is closed on both success and failure.
                                            if (out != null) {
                                                try {
                                                    out.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                };
                                // asBitmap makes Glide deliver a Bitmap to the SimpleTarget
                                // instead of a drawable.
                                Glide.with(getActivity().getApplicationContext()).load(Uri.parse(getString(R.string.image_base_url)+jsonObject.getString("image"))).asBitmap().into(target);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stops the pull-to-refresh spinner once a response has been handled,
                        // whether or not it held data.
                        if (noConnectionView.isRefreshing())
                            noConnectionView.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity()==null) return;
                if (noConnectionView.isRefreshing())noConnectionView.setRefreshing(false);
                VolleyLog.e("Error: ", error.getMessage());
                // A timeout without a network response is only logged, and the screen keeps
                // whatever it shows.
                if(error.networkResponse==null){
                    if(error.getClass().equals(TimeoutError.class)){
                        Log.d(LOG_TAC,"Time Out errror");

                    }
                }
                // When data is already stored, a missing connection is only logged and the stored
                // quote stays on screen. The no-net view and snackbar appear only on a first run.
                if (error.getClass().equals(NoConnectionError.class)) {
                    Log.d(LOG_TAC,getContext().getString(R.string.no_internet_connection));
                    if (!Utility.isdataSet(getContext()))//checking if data is not set, incase of first user run && no internet connection
                    {
                        showNoNet();
                        Snackbar.make(mRootView,R.string.no_internet_connection,Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });
        // Caching is off so each call reaches the server for the current quote of the day, and
        // high priority puts it ahead of lower-priority requests in the queue.
        request.setShouldCache(false);
        request.setPriority(Request.Priority.HIGH);
        mRequestQueue.add(request);
    }
    /**
     * Hides the image, comments and like views so that only the spinner shows.
     */
    void showLoading(){
        spinnerView.setVisibility(View.VISIBLE);
        noConnectionView.setVisibility(View.GONE);
        wallpaperImageView.setVisibility(View.GONE);
        quoteCommentsImageView.setVisibility(View.GONE);
        likeImageView.setVisibility(View.GONE);
    }
    /**
     * rowView is used only to reach resources for the drawable comparison in the click handler.
     */
    void showqoute(final View rowView){
        spinnerView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.GONE);
        wallpaperImageView.setVisibility(View.VISIBLE);
        quoteCommentsImageView.setVisibility(View.VISIBLE);
        likeImageView.setVisibility(View.VISIBLE);
        // Reads the first stored Qoute again, so the like flag matches whichever quote is stored
        // now.
        Iterator<Qoute> iterator=Qoute.findAll(Qoute.class);
        iterator.hasNext();
        Qoute current=iterator.next();
        final long quoteid=current.getId();
        int prevousLikeunlike=0;
        try {
            // A stored 1 means liked. A missing key gives 0, which leaves the icon from the layout
            // in place.
            prevousLikeunlike=preferences.getInt("like"+quoteid,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("previous like: ",""+prevousLikeunlike);
        // Recorded here and read again on every click, so the toggle compares against what is
        // actually displayed.
        currentImageResource=likeImageView.getDrawable().getConstantState();
        if(prevousLikeunlike==1){
            // Both branches set the same liked icon; the Lollipop helper ignores its argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                versionOverLollipopPrevious(rowView);
            } else {
                likeImageView.setImageResource(R.drawable.comments_liked);
            }
        }

        quoteCommentsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(),CommentsActivity.class);
                startActivity(intent);
            }
        });
        // Each click flips the icon, sets rate to match, then stores and posts the new value.
        likeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentImageResource=likeImageView.getDrawable().getConstantState();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    versionOverLollipop(rowView);
                else {
                    // Drawables loaded from the same resource share a ConstantState, so reference
                    // equality tells whether the not-liked icon is showing. Not-liked becomes
                    // liked with rate 1, and any other icon becomes not-liked with rate 0.
                    if(currentImageResource==rowView.getResources().getDrawable(R.drawable.comments_notliked).getConstantState()){
                        likeImageView.setImageResource(R.drawable.comments_liked);rate=1;

                    }else{
                        likeImageView.setImageResource(R.drawable.comments_notliked);rate=0;
                    }

                }
                try {
                    // Must run after the toggle, because likeOrUnlike stores and sends the rate
                    // field set just above.
                    likeOrUnlike(); //server request for like and unlike
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * 1 for liked and 0 for not liked; shared between the click handler, likeOrUnlike and
     * getParams.
     */
    int rate=0;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * Stores the rate locally under "like" plus the quote id, then posts it to the reviews
     * endpoint.
     */
    private void likeOrUnlike(){
        Iterator<Qoute> iterator=Qoute.findAll(Qoute.class);
        iterator.hasNext();
        // An empty string is used when the user has not saved a name or email.
        userName=preferences.getString("username","");
        userEmail=preferences.getString("useremail","");
        Qoute current=iterator.next();
        final long quoteid=current.getId();
        // Written before the request is sent, so the local like state changes even if the post
        // later fails.
        editor.putInt("like"+quoteid,rate);
        // commit writes synchronously, so the value is on disk before the request starts.
        editor.commit();
        String reviewsUrl = "https://quotes.example/api/v1/reviews";
        // The access key goes in the query string, and the other fields go in the form body from
        // getParams.
        String URL = reviewsUrl+"?access_key="+getString(R.string.API_KEY);
        // Only the base URL is logged, so the key stays out of the log.
        Log.d("TA",reviewsUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("Server Response: ", response);
                        Toast.makeText(getContext(),"Review Saved",Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(),error.toString(),Toast.LENGTH_LONG).show();
                    }
            }) {
        @Override
        protected Map<String, String> getParams()
        {
            // Volley calls getParams when it builds the body, so rate is read at that point rather
            // than when the request was created.
            Map<String, String>  params = new HashMap<String, String>();
            params.put("quote_id",String.valueOf(quoteid) );
            params.put("user_identifier", Installation.id(getContext().getApplicationContext()));
            params.put("app","android");
            params.put("device", Utility.getDeviceName());
            params.put("type","rating");
            params.put("rating",String.valueOf(rate));
            params.put("name",userName);
            params.put("email",userEmail);


            return params;
        }
        };
        // A new queue is created on every like or unlike instead of using the shared VolleyLib
        // queue.
        RequestQueue requestQueue= Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);

    }
         @TargetApi(Build.VERSION_CODES.LOLLIPOP)
           private void versionOverLollipopPrevious(View rowView) {
                likeImageView.setImageResource(R.drawable.comments_liked);
            }

     @TargetApi(Build.VERSION_CODES.LOLLIPOP)
     private void versionOverLollipop(View rowView) {
                // Same test as the pre-Lollipop branch, using the themed getDrawable overload that
                // exists from API 21.
                if(currentImageResource==rowView.getResources().getDrawable(R.drawable.comments_notliked, getContext().getTheme()).getConstantState()){
                    likeImageView.setImageResource(R.drawable.comments_liked);rate=1;

                }else{
                    likeImageView.setImageResource(R.drawable.comments_notliked);rate=0;
                }
        }
    ImageView quoteCommentsImageView;
    /**
     * Leaves the comments and like icons as they are; on a first run showLoading has already
     * hidden them.
     */
    void showNoNet(){
        spinnerView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.VISIBLE);
        wallpaperImageView.setVisibility(View.GONE);
    }
    String userName,userEmail;
    @Override
    public void onRefresh() {
        // The indicator is already on after a pull, so this only matters if onRefresh is called
        // some other way.
        if(!noConnectionView.isRefreshing())
            noConnectionView.setRefreshing(true);
        getImageofToday();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the wallpaper action that onOptionsItemSelected handles.
        inflater.inflate(R.menu.content_fragment_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.action_wallpaper){
            // Only the first stored quote is used, as in onCreateView.
            List<Qoute> list= Qoute.listAll(Qoute.class);
            if(list.size()>0){
                Qoute current=list.get(0);
                String itemImage=current.getDisklink();
                // The disk link is set only after the image has been written, so an empty link
                // means no cached file to use.
                if(!itemImage.isEmpty()){
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getActivity().getApplicationContext());
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(itemImage));
                        // Replaces the system wallpaper with the cached image, which requires the
                        // SET_WALLPAPER permission.
                        myWallpaperManager.setBitmap(bitmap);
                        Toast.makeText(getContext(),R.string.wallpaper_set,Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        // A failed read or set is only printed, and the user sees no toast.
                        e.printStackTrace();
                    }

                }else{
                    Toast.makeText(getContext(),R.string.image_not_available, Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(getContext(),R.string.image_not_available, Toast.LENGTH_LONG).show();
            }
            // The wallpaper item counts as handled even when no image was available.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
