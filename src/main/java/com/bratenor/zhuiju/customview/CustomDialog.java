/*
 * Builds a centered modal dialog from an inflated layout with a title, an optional message or
 * custom content view, and up to two text buttons. Builder setters record texts, listeners and
 * flags. create() inflates the layout, keeps references to the title, buttons, button panel and
 * divider, wires click handlers that call the stored listener and may then dismiss, and sizes the
 * window to its content. show() calls create(), keeps the resulting dialog and shows it. The
 * visibility setters and reSetTitle change views only after create() has filled those references;
 * before that, only reSetTitle stores anything.
 */
package com.bratenor.zhuiju.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenor.zhuiju.R;

/**
 * A Dialog subclass with only the two constructors; all layout and behavior come from Builder.
 */
public class CustomDialog extends Dialog
{

    public CustomDialog(Context context)
    {
        super(context);
    }

    /**
     * theme is a style resource id; create() passes R.style.Dialog here.
     */
    public CustomDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * One builder keeps the view references from its most recent create(), so calling create()
     * again points titleView, the buttons, buttonPanel and dividerView at the newer dialog's
     * views.
     */
    public static class Builder
    {
        /**
         * Makes contentType equal defaultContentType (0), which makes create() empty and hide the
         * content container, dropping any view given to setContentView as well.
         */
        public Builder setContentType()
        {
            contentType = defaultContentType;
            return this;
        }

        public Builder setColorNeutralButton(boolean colorneutralbutton)
        {
            colorNeutralButton = colorneutralbutton;
            return this;
        }

        public Builder setColorNegativeButton(boolean colornegativebutton)
        {
            colorNegativeButton = colornegativebutton;
            return this;
        }

        public Builder setColorPositiveButton(boolean colorpositivebutton)
        {
            colorPositiveButton = colorpositivebutton;
            return this;
        }

        /**
         * Defaults: both buttons dismiss after their listener runs, and contentType -1 differs
         * from defaultContentType 0, so the content container stays unless setContentType() is
         * called.
         */
        public Builder(Context context)
        {
            dismissOnPositive = true;
            dismissOnNegative = true;
            colorPositiveButton = true;
            colorNegativeButton = false;
            colorNeutralButton = false;
            contentType = -1;
            defaultContentType = 0;
            this.context = context;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message)
        {
            this.message = (String)context.getText(message);
            return this;
        }

        public Builder setTitle(int title)
        {
            this.title = (String)context.getText(title);
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        /**
         * Unlike setTitle, this also updates the displayed title once create() has run, so it can
         * change the title of a dialog that is already showing.
         */
        public Builder reSetTitle(String title)
        {
            this.title = title;
            if(titleView != null)
                titleView.setText(title);
            return this;
        }

        public Builder setContentView(View v)
        {
            contentView = v;
            return this;
        }

        /**
         * A null listener is replaced by a no-op, so create() still attaches a click handler and
         * the button still dismisses when dismissOnPositive is set.
         */
        public Builder setPositiveButton(int positiveButtonText, final DialogInterface.OnClickListener listener)
        {
            positiveText = (String)context.getText(positiveButtonText);
            if(listener == null)
                positiveListener = new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int i)
                    {
                    }

                }
;
            else
                positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, final DialogInterface.OnClickListener listener)
        {
            positiveText = positiveButtonText;
            if(listener == null)
                positiveListener = new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int i)
                    {
                    }

                }
;
            else
                positiveListener = listener;
            return this;
        }

        /**
         * Like the two-argument form, but it also sets dismissOnPositive. The two-argument forms
         * don't reset that flag, so a false set here persists for later calls.
         */
        public Builder setPositiveButton(int positiveButtonText, final DialogInterface.OnClickListener listener, boolean dismiss)
        {
            dismissOnPositive = dismiss;
            positiveText = (String)context.getText(positiveButtonText);
            if(listener == null)
                positiveListener = new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int i)
                    {
                    }

                }
;
            else
                positiveListener = listener;
            return this;
        }

        /**
         * Same handling as the positive setters: a null listener becomes a no-op, and
         * dismissOnNegative keeps its current value.
         */
        public Builder setNegativeButton(int negativeButtonText, final DialogInterface.OnClickListener listener)
        {
            negativeText = (String)context.getText(negativeButtonText);
            if(listener == null)
                negativeListener = new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int i)
                    {
                    }

                }
;
            else
                negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, final DialogInterface.OnClickListener listener)
        {
            negativeText = negativeButtonText;
            if(listener == null)
                negativeListener = new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int i)
                    {
                    }

                }
;
            else
                negativeListener = listener;
            return this;
        }

        /**
         * dismiss=false leaves the dialog open after the negative listener runs; the caller must
         * dismiss it.
         */
        public Builder setNegativeButton(int negativeButtonText, final DialogInterface.OnClickListener listener, boolean dismiss)
        {
            dismissOnNegative = dismiss;
            negativeText = (String)context.getText(negativeButtonText);
            if(listener == null)
                negativeListener = new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int i)
                    {
                    }

                }
;
            else
                negativeListener = listener;
            return this;
        }

        /**
         * Handed to dialog.setOnCancelListener in create(); a null value leaves the dialog without
         * a cancel listener.
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener)
        {
            cancelListener = listener;
            return this;
        }

        /**
         * Takes effect only after create() has assigned positiveButton; before that the call does
         * nothing, and create() decides visibility from positiveText.
         */
        public Builder setPositiveButtonVisible(boolean visible)
        {
            if(positiveButton != null)
                if(visible)
                    positiveButton.setVisibility(View.VISIBLE);
                else
                    positiveButton.setVisibility(View.GONE);
            return this;
        }

        public Builder setNeutralButtonVisible(boolean visible)
        {
            if(neutralButton != null)
                if(visible)
                    neutralButton.setVisibility(View.VISIBLE);
                else
                    neutralButton.setVisibility(View.GONE);
            return this;
        }

        /**
         * Needs create() to have run; otherwise negativeButton is null and nothing changes.
         */
        public Builder setNegativeButtonVisible(boolean visible)
        {
            if(negativeButton != null)
                if(visible)
                    negativeButton.setVisibility(View.VISIBLE);
                else
                    negativeButton.setVisibility(View.GONE);
            return this;
        }

        /**
         * Shows or hides the button panel and divider together. create() assigns both at the same
         * time, so the null check on buttonPanel covers dividerView too.
         */
        public Builder setButtonVisible(boolean visible)
        {
            if(buttonPanel != null)
                if(visible)
                {
                    buttonPanel.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                } else
                {
                    buttonPanel.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
            return this;
        }

        /**
         * Each call inflates a fresh view tree and builds a new dialog, but only show() stores it
         * in the dialog field. Texts decide which buttons appear, and the content container is
         * replaced or cleared before the window is sized.
         */
        public CustomDialog create()
        {
            LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflating with a null parent drops the root layout's own width and height; the
            // window's WRAP_CONTENT sizing below takes their place.
            View view = layoutinflater.inflate(R.layout.custom_dialog, null);
            buttonPanel = (LinearLayout)view.findViewById(R.id.button_push);
            dividerView = view.findViewById(R.id.horizontal_line);
            titleView = (TextView)view.findViewById(R.id.title);
            // A null title shows as empty text.
            titleView.setText(title);
            if(positiveText != null)
            {
                positiveButton = (TextView)view.findViewById(R.id.positiveButton);
                positiveButton.setText(positiveText);
                if(positiveListener != null)
                    view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {

                        public final void onClick(View view)
                        {
                            // The listener runs before any dismiss.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            if(dismissOnPositive)
                                dialog.dismiss();
                        }

                    }
);
            } else
            {
                // Without positive text the positive button is hidden; the whole button panel and
                // the divider only when the negative text is missing too.
                positiveButton = (TextView)view.findViewById(R.id.positiveButton);
                positiveButton.setVisibility(View.GONE);
                if(negativeText == null)
                {
                    view.findViewById(R.id.button_push).setVisibility(View.GONE);
                    view.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
                }
            }
            // Both text fields null means both buttons and the panel end up GONE.
            if(negativeText != null)
            {
                negativeButton = (TextView)view.findViewById(R.id.negativeButton);
                negativeButton.setText(negativeText);
                if(negativeListener != null)
                    view.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {

                        public final void onClick(View view)
                        {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            if(dismissOnNegative)
                                dialog.dismiss();
                        }

                    }
);
            } else
            {
                // A missing negative text hides the negative button; the positive branch above hides
                // the whole panel when both texts are missing.
                view.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // With no message set, the message view keeps the text the layout gives it.
            if(message != null)
                ((TextView)view.findViewById(R.id.message)).setText(message);
            // The custom view takes the place of everything in the content container. setPadding
            // uses pixels, so the 20-pixel sides vary in physical size across screen densities.
            if(contentView != null)
            {
                replaceContentView(view, contentView);
                contentView.setPadding(20, 0, 20, 0);
            }
            // This runs after replaceContentView, so when setContentType() was called, a custom
            // content view is added and then removed again.
            if(contentType == defaultContentType)
                clearContentView(view);
            dialog.setContentView(view);
            dialog.setOnCancelListener(cancelListener);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutparams = window.getAttributes();
            // The window is sized to the inflated layout.
            window.setGravity(Gravity.CENTER);
            layoutparams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutparams);
            return dialog;
        }

        /**
         * Returns the dialog from the last show(); it stays null if only create() was used.
         */
        public CustomDialog getDialog()
        {
            return dialog;
        }

        /**
         * Touching outside does not cancel this dialog; the back key still can, since cancelable
         * keeps its default.
         */
        public CustomDialog show()
        {
            dialog = create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        }

        /**
         * Clears the content container, then adds the view full width with its natural height. Its
         * previous children are discarded.
         */
        private static void replaceContentView(View view, View contentView)
        {
            ((LinearLayout)view.findViewById(R.id.content)).removeAllViews();
            ((LinearLayout)view.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Emptying and hiding the container with GONE makes it take no space in the layout.
         */
        private static void clearContentView(View view)
        {
            ((LinearLayout)view.findViewById(R.id.content)).removeAllViews();
            view.findViewById(R.id.content).setVisibility(View.GONE);
        }

        /**
         * Set only by show().
         */
        private CustomDialog dialog;
        /**
         * Filled by create(); until then reSetTitle just stores the title.
         */
        private TextView titleView;
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private boolean dismissOnPositive;
        private boolean dismissOnNegative;
        /**
         * Assigned together with the matching text, and never left null by the setters.
         */
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;
        private OnCancelListener cancelListener;
        private boolean colorPositiveButton;
        private boolean colorNegativeButton;
        private boolean colorNeutralButton;
        /**
         * positiveButton, negativeButton, buttonPanel and dividerView hold the views from the last
         * create() and are null before it.
         */
        private TextView positiveButton;
        private TextView negativeButton;
        private TextView neutralButton;
        private LinearLayout buttonPanel;
        private View dividerView;
        private View contentView;
        /**
         * Compared with defaultContentType in create(): -1 keeps the content container, and
         * setContentType() makes the two equal so the container is cleared.
         */
        private int contentType;
        private int defaultContentType;
    }


}
