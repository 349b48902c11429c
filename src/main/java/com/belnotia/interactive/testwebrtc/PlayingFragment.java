/*
 * Displays one noughts-and-crosses board shared with another device and plays the local turn. The
 * game state is a JSON object passed in the game argument. Keys 0 to 8 hold EMPTY_TILE,
 * CIRCLE_TILE or CROSS_TILE, player names the symbol to place next, and end or draw mark a
 * finished game. onCreateView paints the nine tiles from that state. A tap on an empty tile places
 * the current symbol, flips player, checks for a win and then a draw, sends the whole state
 * through WebRtcService and locks the board. Tapping a result screen asks the service to start a
 * new game.
 */
package com.belnotia.interactive.testwebrtc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcClient;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayingFragment extends Fragment {

    private RelativeLayout mWaitingLayout;
    private RelativeLayout mGamingLayout;
    private LinearLayout mWinnerLayout;
    private LinearLayout mLooserLayout;
    private LinearLayout mDrawLayout;
    private RelativeLayout rlFragmentPlaying;
    /**
     * The nine tile views in board order, so list index i matches JSON key i; pickTile relies on
     * each tile's tag being that same index.
     */
    private List<View> mTileViews;
    /**
     * Null when no game argument was given or it failed to parse; then the board is not painted
     * and taps on tiles do nothing.
     */
    private JSONObject mGameContent;
    /**
     * Application context, used here to load the tile drawables.
     */
    private Context mContext;
    private WebRtcClient mWebRtcClient;
    private WebRtcService mWebRtcService;
    private Intent mWebRtcIntent;

    public PlayingFragment() {
        // Created once here and cleared in onCreateView, so a recreated view does not append a
        // second set of tiles.
        mTileViews = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                mGameContent = new JSONObject(getArguments().getString("game"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playing, container, false);

        mWaitingLayout = view.findViewById(R.id.waiting_layout);
        mGamingLayout = view.findViewById(R.id.gaming_layout);
        mWinnerLayout = view.findViewById(R.id.winner_layout);
        mLooserLayout = view.findViewById(R.id.looser_layout);
        mDrawLayout = view.findViewById(R.id.draw_layout);
        rlFragmentPlaying = view.findViewById(R.id.rlFragmentPlaying);

        mTileViews.clear();
        mTileViews.add(view.findViewById(R.id.tile1));
        mTileViews.add(view.findViewById(R.id.tile2));
        mTileViews.add(view.findViewById(R.id.tile3));
        mTileViews.add(view.findViewById(R.id.tile4));
        mTileViews.add(view.findViewById(R.id.tile5));
        mTileViews.add(view.findViewById(R.id.tile6));
        mTileViews.add(view.findViewById(R.id.tile7));
        mTileViews.add(view.findViewById(R.id.tile8));
        mTileViews.add(view.findViewById(R.id.tile9));

        for (View tileView : mTileViews) {
            tileView.setOnClickListener(pickTile);
        }

        // Each of the three result screens starts a new game when tapped.
        mWinnerLayout.setOnClickListener(launchNewGame);
        mLooserLayout.setOnClickListener(launchNewGame);
        mDrawLayout.setOnClickListener(launchNewGame);

        // swallow clicks so they don't reach views underneath
        rlFragmentPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (mGameContent != null) {
            // A state in the arguments unlocks the board and hides the waiting screen.
            switchClickableTiles(true);
            mWaitingLayout.setVisibility(View.GONE);

            try {
                for (int i = 0; i < mTileViews.size(); i++) {
                    // A value other than the three symbols leaves that tile's background
                    // unchanged; a missing key throws and stops painting the remaining tiles.
                    if (mGameContent.get(String.valueOf(i)).equals("EMPTY_TILE")) {
                        mTileViews.get(i).setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_empty_tile));
                    } else if (mGameContent.get(String.valueOf(i)).equals("CIRCLE_TILE")) {
                        mTileViews.get(i).setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_tile));
                    } else if (mGameContent.get(String.valueOf(i)).equals("CROSS_TILE")) {
                        mTileViews.get(i).setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_cross_tile));
                    }
                }

                // In this class end is only put when the mover completes a line, so a state
                // arriving with end means this side lost and the board is locked again.
                if (mGameContent.has("end")) { // le perdant
                    mLooserLayout.setVisibility(View.VISIBLE);
                    switchClickableTiles(false);

                } else if (mGameContent.has("draw")) {
                    mDrawLayout.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Switch whether the board tiles are clickable
     */
    private void switchClickableTiles(boolean clickableTiles) {
        for (View tileView : mTileViews) {
            tileView.setClickable(clickableTiles);
        }
    }

    /**
     * Listen the tile clicks
     */
    private View.OnClickListener pickTile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the tile's board index as text, used both to index mTileViews and as the
            // JSON key.
            String tileTag = v.getTag().toString();
            int tileIndex = Integer.parseInt(tileTag);

            // A tap counts only when layer 0 of the tile's LayerDrawable has the empty_tile id and
            // a game state exists.
            LayerDrawable currentTile = (LayerDrawable) v.getBackground();

            // si la tuile est vide, on pose notre symbole ;)
            if ((currentTile.getId(0) == R.id.empty_tile) && (mGameContent != null)) {

                try {
                    // player holds the symbol to place now and is flipped after placing. Example:
                    // player is CROSS_TILE and tile 4 is tapped, so tile 4 becomes CROSS_TILE and
                    // player becomes CIRCLE_TILE.
                    if (mGameContent.get("player").equals("CROSS_TILE")) { // c'est le joueur 1 qui joue

                        mTileViews.get(tileIndex).setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_cross_tile));
                        mGameContent.put("player", "CIRCLE_TILE"); // forcer le joueur 2 ensuite
                        mGameContent.put(tileTag, "CROSS_TILE");

                    } else { // c'est le joueur 2 qui joue

                        mTileViews.get(tileIndex).setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_tile));
                        mGameContent.put("player", "CROSS_TILE"); // forcer le joueur 1 ensuite
                        mGameContent.put(tileTag, "CIRCLE_TILE");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // verifier s'il y a une victoire
                if (checkVictory()) {
                    try {
                        mGameContent.put("end", "end");
                        mWinnerLayout.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else { // continuer le jeu
                    // sinon, on verifie s'il y a match nul
                    if (checkDraw()) {
                        try {
                            mGameContent.put("draw", "draw");
                            mDrawLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else { // le jeu continue
                        // Neither a win nor a draw: the waiting screen is shown while the other
                        // side plays.
                        mWaitingLayout.setVisibility(View.VISIBLE);
                    }
                }

                try {
                    // type and commande mark the message as a next-turn move. The full state,
                    // including any end or draw flag, is sent so the receiver can show its own
                    // result.
                    mGameContent.put("type", "player");
                    mGameContent.put("commande", "nextturn");

                    Intent mWebRtcIntent = new Intent(getContext(), WebRtcService.class);
                    mWebRtcIntent.setAction("ACTION_NEXT_TURN_OTHER");
                    mWebRtcIntent.putExtra("message", mGameContent.toString());
                    getActivity().startService(mWebRtcIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // switch tiles
                switchClickableTiles(false);
            }
        }
    };

    /**
     * Verify if any victory is reached
     */
    private boolean checkVictory() {
        // Checks three rows, three columns and two diagonals. A line wins when its three keys hold
        // equal values that are not EMPTY_TILE; for example, keys 2, 4 and 6 all holding
        // CIRCLE_TILE is a diagonal win. A missing key throws before cond is set, so the result is
        // then false.
        boolean cond = false;

        try {
            if ((mGameContent.get("0").equals(mGameContent.get("1")) && mGameContent.get("0").equals(mGameContent.get("2")) && !mGameContent.get("0").equals("EMPTY_TILE")) // horizontaux
                    || (mGameContent.get("3").equals(mGameContent.get("4")) && mGameContent.get("3").equals(mGameContent.get("5")) && !mGameContent.get("3").equals("EMPTY_TILE"))
                    || (mGameContent.get("6").equals(mGameContent.get("7")) && mGameContent.get("6").equals(mGameContent.get("8")) && !mGameContent.get("6").equals("EMPTY_TILE"))
                    || (mGameContent.get("0").equals(mGameContent.get("3")) && mGameContent.get("0").equals(mGameContent.get("6")) && !mGameContent.get("0").equals("EMPTY_TILE")) // verticaux
                    || (mGameContent.get("1").equals(mGameContent.get("4")) && mGameContent.get("1").equals(mGameContent.get("7")) && !mGameContent.get("1").equals("EMPTY_TILE"))
                    || (mGameContent.get("2").equals(mGameContent.get("5")) && mGameContent.get("2").equals(mGameContent.get("8")) && !mGameContent.get("2").equals("EMPTY_TILE"))
                    || (mGameContent.get("0").equals(mGameContent.get("4")) && mGameContent.get("0").equals(mGameContent.get("8")) && !mGameContent.get("0").equals("EMPTY_TILE")) // diagonaux
                    || (mGameContent.get("2").equals(mGameContent.get("4")) && mGameContent.get("2").equals(mGameContent.get("6")) && !mGameContent.get("2").equals("EMPTY_TILE"))
                    ) {

                cond = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cond;
    }

    /**
     * Launch a new game
     */
    private View.OnClickListener launchNewGame = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Two service commands are sent: this one starts play locally, and the second carries
            // a newgame message for the other device.
            Intent mWebRtcIntent = new Intent(getContext(), WebRtcService.class);
            mWebRtcIntent.setAction("ACTION_START_PLAYING");
            getContext().startService(mWebRtcIntent);

            JSONObject mJsonObjectPlay = new JSONObject();

            try {
                mJsonObjectPlay.put("type", "newgame");

                Intent mWebRtcIntent2 = new Intent(getContext(), WebRtcService.class);
                mWebRtcIntent2.setAction("ACTION_START_PLAYING_OTHER");
                mWebRtcIntent2.putExtra("message", mJsonObjectPlay.toString());
                getActivity().startService(mWebRtcIntent2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Verifier si c'est match null
     */
    private boolean checkDraw() {
        // Starts true and becomes false at the first EMPTY_TILE. A key that throws is skipped, so
        // a missing key does not count as empty.
        boolean cond = true;
        for (int i = 0; i < mTileViews.size(); i++) {
            try {
                if (mGameContent.get(String.valueOf(i)).equals("EMPTY_TILE")) {
                    cond = false;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cond;
    }

}
