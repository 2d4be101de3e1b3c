/*
 * Shows a horizontal popup strip of action items next to an anchor view, using the window, anchor
 * and windowManager from CustomPopupWindow. Items collected by addActionItem stay as data until
 * show(x, y). That call measures the root layout, picks an entry animation from the touch
 * position, rebuilds the item views inside mTrack and opens the window. Settings from animateTrack
 * and setAnimStyle must be made before show to take effect, and items added later appear at the
 * next show.
 */
package com.dorridex.way.LanguageWay;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class QuickAction extends CustomPopupWindow {
    private final View root;
    private final ImageView mArrowDown;
    private final ImageView mArrowUp;
    private final Animation mTrackAnim;
    public ViewGroup mTrack;
    public final HorizontalScrollView scrol;
    private final LayoutInflater inflater;
    private final Context context;
    public int with_1;

    /**
     * Items in the order they were added; show turns each into a view, and a duplicate entry is
     * shown twice.
     */
    private ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();

    /**
     * animStyle values read by setAnimationStyle; any other value matches no case and leaves the
     * window's animation style unchanged.
     */
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_AUTO = 4;

    private int animStyle;
    private boolean animateTrack;

    public QuickAction(View anchor) {
        super(anchor);

        context = anchor.getContext();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        root = (ViewGroup) inflater.inflate(R.layout.quickaction, null);

        mArrowDown = (ImageView) root.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) root.findViewById(R.id.arrow_up);
        scrol = (HorizontalScrollView) root.findViewById(R.id.scroll);


        setContentView(root);

        mTrackAnim = AnimationUtils.loadAnimation(anchor.getContext(),
                R.anim.rail);


        // Overshoot curve 1.2 - (1.55t - 1.1)^2: t = 0 gives -0.01, near t = 0.71 it peaks at 1.2,
        // and t = 1 gives about 1.0, so the track swings past its end and settles back.
        mTrackAnim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                final float inner = (t * 1.55f) - 1.1f;

                return 1.2f - inner * inner;
            }
        });

        mTrack = (ViewGroup) root.findViewById(R.id.tracks);
        animStyle = ANIM_AUTO;
        animateTrack = true;
    }

    public void animateTrack(boolean b) {
        animateTrack = b;
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void addActionItem(ActionItem action) {
        actionList.add(action);
    }

    /**
     * x is used as the popup's left edge and y as its vertical center; both are passed to
     * showAtLocation with no gravity.
     */
    public void show(int x, int y) {

        preShow();

        int xPos, yPos;
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The measured height centers the popup on y: with y = 500 and a height of 120, the top
        // lands at 440.
        int rootHeight = root.getMeasuredHeight();


        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();


        xPos = x;
        yPos = y - rootHeight / 2;

        boolean onTop = true;

        // onTop only chooses between the PopUp and PopDown styles: on an 800-pixel-tall screen, y
        // = 400 counts as top and y = 401 does not.
        if (y > screenHeight / 2)
            onTop = false;
        else
            onTop = true;

        mArrowDown.setVisibility(-1);

        mArrowUp.setVisibility(-1);

        setAnimationStyle(screenWidth, x, onTop);

        // Item views are rebuilt on every show, so changes to actionList since the last show are
        // picked up.
        createActionList();

        window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);

        if (animateTrack)
            mTrack.startAnimation(mTrackAnim);
        scrol.scrollTo(200, 0);
    }

    private void setAnimationStyle(int screenWidth, int requestedX,
                                   boolean onTop) {
        int popUpLeftStyle = R.style.Animations_PopUpMenu_Left;
        int popUpCenterStyle = R.style.Animations_PopUpMenu_Center;
        int popUpRightStyle = R.style.Animations_PopUpMenu_Right;
        int popDownRightStyle = R.style.Animations_PopDownMenu_Right;
        int popDownLeftStyle = R.style.Animations_PopDownMenu_Left;
        int popDownCenterStyle = R.style.Animations_PopDownMenu_Center;

        // arrowPos is x minus half the arrow's width. With an 800-pixel screen and a 20-pixel
        // arrow, x = 150 gives 140 (left, up to 200), x = 500 gives 490 (center, below 600) and x
        // = 700 gives 690 (right).
        int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;

        switch (animStyle) {
            case ANIM_GROW_FROM_LEFT:
                window
                        .setAnimationStyle((onTop) ? popUpLeftStyle
                                : popDownLeftStyle);
                break;

            case ANIM_GROW_FROM_RIGHT:
                window
                        .setAnimationStyle((onTop) ? popUpRightStyle
                                : popDownRightStyle);
                break;

            case ANIM_GROW_FROM_CENTER:
                window
                        .setAnimationStyle((onTop) ? popUpCenterStyle
                                : popDownCenterStyle);
                break;

            case ANIM_AUTO:
                if (arrowPos <= screenWidth / 4) {
                    window
                            .setAnimationStyle((onTop) ? popUpLeftStyle
                                    : popDownLeftStyle);

                } else if (arrowPos > screenWidth / 4
                        && arrowPos < 3 * (screenWidth / 4)) {
                    window
                            .setAnimationStyle((onTop) ? popUpCenterStyle
                                    : popDownCenterStyle);

                } else {
                    window
                            .setAnimationStyle((onTop) ? popUpRightStyle
                                    : popDownRightStyle);
                }

                break;
        }
    }

    private void createActionList() {

        // Insertion starts at child 1, so the layout's first child stays in front and the items
        // follow it in list order.
        int index = 1;
        String title;
        Typeface face;
        Drawable icon;
        View.OnClickListener listener;
        View container;

        // Views from an earlier show are dropped first, so each item appears once.
        mTrack.removeViews(index, mTrack.getChildCount() - index);
        for (int i = 0; i < actionList.size(); i++) {
            title = actionList.get(i).getTitle();
            face = actionList.get(i).getFace();
            icon = actionList.get(i).getIcon();
            listener = actionList.get(i).getListener();

            container = getActionItem(title, icon, listener, face);


            // Set on every item, so each can take focus and clicks even when it has no listener.
            container.setFocusable(true);
            container.setClickable(true);

            mTrack.addView(container, index);

            index++;
        }
    }

    /**
     * Inflates one action_item layout. A null icon or title hides that view, and the typeface and
     * the 30 sp size apply only when there is a title.
     */
    private View getActionItem(String title, Drawable icon,
                               View.OnClickListener listener, Typeface face) {
        LinearLayout container = (LinearLayout) inflater.inflate(
                R.layout.action_item, null);

        ImageView img = (ImageView) container.findViewById(R.id.icon);
        TextView text = (TextView) container.findViewById(R.id.title);

        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);

            if (face != null) {
                text.setTypeface(face);
                text.setTextSize(30);
            }

        } else {
            text.setVisibility(View.GONE);
        }

        if (listener != null) {

            container.setOnClickListener(listener);
        }

        return container;
    }

}
