/*
 * Shows the onboarding screen that asks the user to make this app the default home launcher. It
 * also puts an instruction banner in its own overlay window through the WindowManager. When the
 * activity pauses and the app is not yet the default, onPause attaches the banner and
 * promptToSetDefault picks its text for the Android version. On Lollipop and later, it also slides
 * the banner down from above the chooser. Each time the activity resumes, stops or is destroyed,
 * the banner is removed. On resume, the activity either goes home, if the app is now the default,
 * or asks again.
 */
package co.dornevex.vader;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import co.dornevex.vader.utils.ActivityUtils;
import co.dornevex.vader.utils.PackageManagerUtils;
import co.dornevex.vader.utils.Utils;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

import static android.os.Build.VERSION.SDK_INT;

public class OnBoardingActivity extends Activity {

    private Logger _logger = LoggerFactory.getTrimmer(OnBoardingActivity.class, "onboarding");
    private WindowManager _windowManager;
    private TextView _bannerView;
    private WindowManager.LayoutParams _bannerViewLayoutParams;
    /**
     * True only while _bannerView is attached to the WindowManager, so that removal happens once
     * even though onResume, onStop and onDestroy all try it.
     */
    private boolean _bannerShown;
    private ValueAnimator _bannerViewAnimator;

    @Override
    public void onBackPressed() {
        // back button is disabled during onboarding
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        _windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        _bannerView = (TextView) LayoutInflater.from(this).inflate(R.layout.banner_on_boarding, null);

        ActivityUtils.setTransparentSystemBars(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();

        _logger.debug("remove banner");
        // The banner is taken down first, so it never stays over the home screen or over the next
        // prompt.
        removeBannerFromWindowManager();

        if (PackageManagerUtils.isDefaultLauncher(getBaseContext())) {
            _logger.info("moving to home as app set as default.");
            VaderApp.gotSetAsDefault(getBaseContext());
            moveToHome();
        } else {
            // The prompted flag is cleared here; promptToSetDefault sets it again on the next
            // pause when its branch applies.
            getAppStore().setPromptedForDefault(false);
            _logger.info("prompting to set as default.");
            HomeReset.resetHome(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!PackageManagerUtils.isDefaultLauncher(this.getBaseContext())) {
            // The banner is attached only on KitKat and later, before promptToSetDefault runs; the
            // Lollipop branch there updates the view's layout, which needs the view to be attached
            // already.
            _bannerViewLayoutParams = getBannerParams();
            if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
                _windowManager.addView(_bannerView, _bannerViewLayoutParams);

                _bannerShown = true;

                _logger.info("Display banner to set default.");
            }

            promptToSetDefault();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        removeBannerFromWindowManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        removeBannerFromWindowManager();
    }

    private void promptToSetDefault() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String imageReplacementPattern = getString(R.string.image_replace);
        int apiVersion = SDK_INT;
        // Branches by API level: up to JELLY_BEAN_MR1, then JELLY_BEAN_MR2 or KITKAT, then all
        // later levels. Only the last branch leaves the prompted flag unset when the package is
        // not preferred. API 20 falls into that last branch but skips the Lollipop repositioning.
        if (apiVersion <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Previous Android OS
            String text = getString(R.string.onboarding_banner);
            Spanned spannedText = Html.fromHtml(text);
            sb.append(spannedText);
            // The image span replaces the first occurrence of the image_replace pattern in the
            // text, so the banner string must contain that pattern.
            sb.setSpan(getLauncherIconImageSpan(), sb.toString().indexOf(imageReplacementPattern),sb.toString().indexOf(imageReplacementPattern) + imageReplacementPattern.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            _bannerView.setText(sb);
            markPromptedForDefault();
        } else if ((apiVersion == Build.VERSION_CODES.JELLY_BEAN_MR2) || (apiVersion == Build.VERSION_CODES.KITKAT)) {
            if (PackageManagerUtils.isMyPackagePreferred(getPackageName(), getPackageManager())) {
                _bannerView.setText(Html.fromHtml(getString(R.string.onboarding_banner_preferred)));
            } else {
                String text = getString(R.string.onboarding_banner_not_preferred);
                Spanned spannedText = Html.fromHtml(text);
                sb.append(spannedText);
                sb.setSpan(getLauncherIconImageSpan(), sb.toString().indexOf(imageReplacementPattern), sb.toString().indexOf(imageReplacementPattern) + imageReplacementPattern.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                _bannerView.setText(sb);
            }
            markPromptedForDefault();
        }
        else {
            if (PackageManagerUtils.isMyPackagePreferred(getPackageName(), getPackageManager())) {
                _bannerView.setText(Html.fromHtml(getString(R.string.onboarding_banner_preferred)));
                markPromptedForDefault();
            } else {
                String text = getString(R.string.onboarding_banner_not_preferred);
                Spanned spannedText = Html.fromHtml(text);
                sb.append(spannedText);
                sb.setSpan(getLauncherIconImageSpan(), sb.toString().indexOf(imageReplacementPattern), sb.toString().indexOf(imageReplacementPattern) + imageReplacementPattern.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                _bannerView.setText(sb);
            }
            // The banner is moved down to Utils.dpToPx(260, this) so it sits above the chooser,
            // then animated back to the top.
            if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                _bannerViewLayoutParams = getBannerParamsToDiplayAboveChooser();
                _windowManager.updateViewLayout(_bannerView, _bannerViewLayoutParams);
                startBannerViewAnimation();
            }
        }
    }

    private void startBannerViewAnimation() {
        WindowManager.LayoutParams viewLayouyParams = getBannerParamsToDiplayAboveChooser();

        // The animation runs y from the 260 dp offset down to 0 over 1000 ms, after a 1000 ms
        // delay. Each frame passes only y, so x, width and height keep their values.
        _bannerViewAnimator = ValueAnimator.ofInt(viewLayouyParams.y, 0);

        _bannerViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                updateViewLayout(_bannerView, null, animatedValue, null, null);
            }
        });

        _bannerViewAnimator.setDuration(1000);
        _bannerViewAnimator.setStartDelay(1000);
        _bannerViewAnimator.start();
    }

    /**
     * A null argument leaves that field as it is, and width or height of 0 or less is ignored. The
     * view must have been added through the WindowManager, because its layout params are cast to
     * WindowManager.LayoutParams. A null view does nothing.
     */
    public void updateViewLayout(View view, Integer x, Integer y, Integer width, Integer height){
        if(view != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            if (x != null) {
                layoutParams.x = x;
            }
            if (y != null) {
                layoutParams.y = y;
            }
            if (width != null && width > 0) {
                layoutParams.width = width;
            }
            if (height != null && height > 0) {
                layoutParams.height = height;
            }
            _windowManager.updateViewLayout(view, layoutParams);
        }
    }

    private ImageSpan getLauncherIconImageSpan() {
        final Drawable drawable = getResources().getDrawable(R.drawable.logo_neo_banner);
        assert drawable != null;
        // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic size here;
        // otherwise the icon would have no size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    private WindowManager.LayoutParams getBannerParamsToDiplayAboveChooser() {
        WindowManager.LayoutParams params       = getBannerParams();
        params.y = Utils.dpToPx(260, this);
        return params;
    }

    /**
     * Builds a new object on each call: a full-width TYPE_PHONE overlay with the height from
     * tv_onboarding_banner_height, pinned at the top centre. FLAG_NOT_FOCUSABLE sends key input to
     * the windows behind it.
     */
    private WindowManager.LayoutParams getBannerParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.tv_onboarding_banner_height),
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.OPAQUE
        );
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.x = 0;
        params.y = 0;
        return params;
    }

    private void removeBannerFromWindowManager() {
        if (_bannerViewAnimator != null) {
            // Cancelled first so no pending animation frame calls updateViewLayout on a view that
            // has already been removed.
            _bannerViewAnimator.cancel();
        }
        if (_bannerShown) {
            _bannerShown = false;
            _windowManager.removeView(_bannerView);
        }
    }

    private AppStore getAppStore() {
        return VaderApp.getAppStore();
    }

    private void moveToHome() {
        final Intent intent = new Intent(getBaseContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void markPromptedForDefault() {
        getAppStore().setPromptedForDefault(true);
    }
}
