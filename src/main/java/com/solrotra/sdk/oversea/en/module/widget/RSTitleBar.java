/*
 * Composite title bar: inflates a layout holding a title and left and right image buttons, then
 * wraps each button in a ripple layout that starts hidden. XML attributes then set the title text
 * and size, button visibility and click handlers. Clicks on the ripple wrappers reach the bar's
 * own onClick, which dispatches by view id to the left or right listener. Listeners come either
 * from setLeftClickListener and setRightClickListener, or from handler names given in XML, which
 * are resolved by reflection on the first click, the way android:onClick is. The setters return
 * the bar so calls can be chained.
 */
package com.solrotra.sdk.oversea.en.module.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RSTitleBar extends LinearLayout implements View.OnClickListener {
    /**
     * Public ids of the two buttons; onClick dispatches on these same ids.
     */
    public static int leftButtonId = R.id.rs_ibtn_title_bar_back;
    public static int rightButtonId = R.id.rs_ibtn_title_bar_right;

    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton rightButton;

    /**
     * Called from onClick; while null, a click on that button does nothing.
     */
    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;

    /**
     * All four constructors hand off to initViews, so the layout and attributes are set up the
     * same way whichever one is used.
     */
    public RSTitleBar(Context context) {
        super(context);
        initViews(context, null);
    }

    public RSTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public RSTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(21)
    public RSTitleBar(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The layout is inflated into this bar itself, so the children are found directly on it.
        LayoutInflater.from(context).inflate(R.layout.rastar_sdk_title_bar, this);
        this.leftButton = findViewById(R.id.rs_ibtn_title_bar_back);
        this.rightButton = findViewById(R.id.rs_ibtn_title_bar_right);
        this.titleView = findViewById(R.id.rs_tv_title_bar_title);

        /**
         * 包装RIPPLE水波纹
         */
        View leftButtonParent = this.wrapInRipple(this.leftButton, this);
        // The bar is passed as the listener so ripple clicks reach onClick. Both wrappers start
        // INVISIBLE and change only through the visibility attributes, so a bar built in code
        // without attributes shows no buttons.
        View rightButtonParent = this.wrapInRipple(this.rightButton, this);
        // 默认隐藏两个按钮
        leftButtonParent.setVisibility(View.INVISIBLE);
        rightButtonParent.setVisibility(View.INVISIBLE);

        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RSTitleBar);
            // Only the attributes actually present in the XML are visited, so any absent one keeps
            // the default set above.
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int index = typedArray.getIndex(i);
                if (index == R.styleable.RSTitleBar_titleText) {
                    this.titleView.setText(typedArray.getString(index));
                } else if (index == R.styleable.RSTitleBar_leftButtonOnClick) {
                    // As with android:onClick, a restricted context cannot host reflective
                    // handlers, so it fails here at inflation rather than on click.
                    if (context.isRestricted()) {
                        throw new IllegalStateException("The android:onClick attribute cannot "
                                + "be used within a restricted context");
                    }

                    final String handlerName = typedArray.getString(index);
                    if (handlerName != null) {
                        // Only the handler name is kept now; the method is looked up against the
                        // context on the first click.
                        this.leftClickListener = new ClickAttributeListener(this, handlerName);
                    }
                } else if (index == R.styleable.RSTitleBar_leftButtonVisible) {
                    // The default of true never applies, because this branch runs only when the
                    // attribute is present.
                    leftButtonParent.setVisibility(typedArray.getBoolean(index, true) ? View.VISIBLE : View.INVISIBLE);
                } else if (index == R.styleable.RSTitleBar_rightButtonVisible) {
                    rightButtonParent.setVisibility(typedArray.getBoolean(index, true) ? View.VISIBLE : View.INVISIBLE);
                } else if (index == R.styleable.RSTitleBar_rightButtonOnClick) {
                    if (context.isRestricted()) {
                        throw new IllegalStateException("The android:onClick attribute cannot "
                                + "be used within a restricted context");
                    }

                    final String handlerName = typedArray.getString(index);
                    if (handlerName != null) {
                        this.rightClickListener = new ClickAttributeListener(this, handlerName);
                    }
                } else if (index == R.styleable.RSTitleBar_titleTextSize) {
                    // getDimensionPixelSize already converts to pixels, so the size is applied in
                    // PX units; for example, 16sp with a font scale of 2 becomes 32 px.
                    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(index, 0));
                }
            }
            // The TypedArray is pooled and must be recycled once all attributes are read.
            typedArray.recycle();
        }
    }

    /**
     * 包装RIPPLE水波纹
     *
     * @param button        待包装水波纹button
     * @param clickListener 包装后的按钮点击事件
     */
    private MaterialRippleLayout wrapInRipple(View button, OnClickListener clickListener) {
        // Draws the ripple over the button at 20% alpha, also on hover; the returned layout is
        // what the caller hides or shows.
        MaterialRippleLayout rippleLayout = MaterialRippleLayout.on(button)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2f)
                .create();
        // Made clickable so that it receives touches; the listener is attached only when it is
        // non-null.
        rippleLayout.setClickable(true);
        if (null != clickListener) {
            rippleLayout.setOnClickListener(clickListener);
        }
        return rippleLayout;
    }

    @Override
    public void onClick(View view) {
        // Dispatch goes by the clicked view's id: any other id is ignored, and a missing listener
        // means no action.
        if (view.getId() == R.id.rs_ibtn_title_bar_back) {
            if (null != this.leftClickListener) {
                this.leftClickListener.onClick(view);
            }
        } else if (view.getId() == R.id.rs_ibtn_title_bar_right) {
            if (null != this.rightClickListener) {
                this.rightClickListener.onClick(view);
            }
        }
    }

    public RSTitleBar setLeftClickListener(OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public RSTitleBar setRightClickListener(OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public RSTitleBar setTitle(CharSequence title) {
        this.titleView.setText(title);
        return this;
    }

    public RSTitleBar setTitle(int titleRes) {
        this.titleView.setText(titleRes);
        return this;
    }

    /**
     * Mirrors android:onClick by holding a method name and resolving it lazily against the view's
     * context chain. It caches both the method and the context it was found on.
     */
    private static class ClickAttributeListener implements OnClickListener {
        private final View view;
        private final String methodName;

        private Method handlerMethod;
        private Context handlerContext;

        public ClickAttributeListener(@NonNull View view, @NonNull String methodName) {
            this.view = view;
            this.methodName = methodName;
        }

        @Override
        public void onClick(@NonNull View view) {
            // The first click does the lookup, which throws if nothing matches; later clicks reuse
            // the cached method.
            if (this.handlerMethod == null) {
                this.findHandlerMethod(this.view.getContext(), this.methodName);
            }
            try {
                // Calls the handler with the clicked view; an access failure, or an exception from
                // the handler itself, is rethrown as IllegalStateException with the cause kept.
                this.handlerMethod.invoke(this.handlerContext, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Could not execute non-public method "
                        + "for android:onClick", e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not execute method for "
                        + "android:onClick", e);
            }
        }

        @NonNull
        private void findHandlerMethod(@Nullable Context dstContext, @NonNull String methodName) {
            Context context = dstContext;
            // Walks from the view's context down through each ContextWrapper's base context,
            // skipping restricted ones, until a public method taking a View is found.
            while (context != null) {
                try {
                    if (!context.isRestricted()) {
                        // getMethod sees public methods, inherited ones included; when none
                        // matches, it throws NoSuchMethodException, which moves the search on to
                        // the next context.
                        Method method = context.getClass().getMethod(this.methodName, View.class);
                        if (method != null) {
                            this.handlerMethod = method;
                            this.handlerContext = context;
                            return;
                        }
                    }
                } catch (NoSuchMethodException e) {
                    // Failed to find method, keep searching up the hierarchy.
                }

                if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    context = null;
                }
            }

            // Reaching here means no context had the method; the error names the view's class and,
            // if the view has an id, its resource entry name.
            final int id = this.view.getId();
            final String idText = id == NO_ID ? "" : " with id '"
                    + view.getContext().getResources().getResourceEntryName(id) + "'";

            throw new IllegalStateException("Could not find method " + this.methodName
                    + "(View) in a parent or ancestor Context for android:onClick "
                    + "attribute defined on view " + view.getClass() + idText);
        }
    }
}
