/*
 * An abstract AndEngine activity that sizes a landscape camera to the device, shows a logo while a
 * subclass's assets load in the background, then hands over to the subclass's scene. onLoadEngine
 * sets the static camera size and scale factors that other screens read. onLoadResources loads the
 * first logo, and onLoadScene shows it, preloads a second logo and passes a callback to
 * AsyncTaskLoader. The callback's workToDo runs assetsToLoad, and its onComplete installs the
 * scene from onAssetsLoaded with the second logo as background. A one-shot update handler on that
 * scene then switches to the main menu and runs first-launch setup.
 */
package com.landadex.common;

import android.util.DisplayMetrics;

import com.amazon.device.ads.AdRegistration;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public abstract class LoadingGameScreen extends BaseGameActivity {

    /*
     * Camera and Scene Dimensions
     */
    public static Camera mCamera;
    /**
     * True when the camera is widened past 720 to fit the screen's aspect, false when its height
     * is raised past 480 instead.
     */
    public static boolean scaleX = true;
    /**
     * The layout is designed for 720x480 (ratio 1.5); onLoadEngine enlarges exactly one of these
     * two values to match the device.
     */
    public static int CAMERA_WIDTH = 720;
    public static int CAMERA_HEIGHT = 480;

    /**
     * Camera size over the 720x480 layout, so positions can be scaled; one of the two factors
     * always stays 1.0.
     */
    public static float X_FACTOR = 1.0f;
    public static float Y_FACTOR = 1.0f;

    /**
     * The physical screen diagonal in inches, worked out in onLoadEngine and 0 until then.
     */
    public static double SCREEN_INCHES = 0;

    /*
     * Background Image Creation Objects
     */
    private BitmapTextureAtlas kolaLogoTexture;
    private TextureRegion kolaLogoTextureRegion;
    private static Sprite kolaLogoSprite;

    private BitmapTextureAtlas landadexLogoTexture;
    private TextureRegion landadexLogoTextureRegion;
    private static Sprite landadexLogoSprite;
    private Scene mScene;

    /**
     * Set in onLoadEngine; onLoadResources and onLoadScene use it, so they depend on AndEngine
     * calling onLoadEngine first.
     */
    protected Engine engine;

    @Override
    public Engine onLoadEngine() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The two sides are swapped if needed so longSide is never the shorter one, whatever the
        // current orientation.
        float shortSide = metrics.widthPixels;
        float longSide = metrics.heightPixels;

        if (!(longSide > shortSide)) {
            float temp = longSide;
            longSide = shortSide;
            shortSide = temp;
        }

        // The long side is divided by xdpi and the short side by ydpi, and the diagonal is their
        // hypotenuse; for example, 1280x800 px at 320 dpi gives sqrt(4² + 2.5²) ≈ 4.72 inches.
        double longSideSquared = Math.pow(longSide / metrics.xdpi, 2);
        SCREEN_INCHES = Math.sqrt(Math.pow(shortSide / metrics.ydpi, 2) + longSideSquared);

        Utils.log("Screen Width: " + SCREEN_INCHES);

        // A screen wider than 1.5 keeps the height at 480 and widens the camera: 1280x720 gives
        // 1280*480/720 = 853 after integer division. A narrower screen keeps the width at 720
        // instead, so 1024x768 gives a height of 768*720/1024 = 540.
        if ((longSide / shortSide) > 1.5f) {
            CAMERA_WIDTH = (int) longSide * 480 / (int) shortSide;
        } else {
            scaleX = false;
            CAMERA_HEIGHT = (int) shortSide * 720 / (int) longSide;
        }

        // Continuing the 1280x720 example, X_FACTOR = 853/720 ≈ 1.185 and Y_FACTOR stays 1.0.
        X_FACTOR = (float) (CAMERA_WIDTH / 720.0);
        Y_FACTOR = (float) (CAMERA_HEIGHT / 480.0);

        mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

        // The engine runs fullscreen in landscape, and RatioResolutionPolicy keeps the camera's
        // aspect ratio on screen, so the computed size fills the display.
        engine = new Engine(new EngineOptions(true,
                EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
                        CAMERA_WIDTH, CAMERA_HEIGHT), mCamera).setNeedsSound(true));

        /*
         * Disable orientation sensor
         */
        engine.disableOrientationSensor(this);

        return engine;
    }

    @Override
    public void onLoadResources() {
        /*
         * Load intro logo
         */
        BitmapTextureAtlasTextureRegionFactory
                .setCreateTextureRegionBuffersManaged(false);
        // A power-of-two atlas big enough to hold the 720x480 logo drawn at its top-left corner.
        kolaLogoTexture = new BitmapTextureAtlas(1024, 1024,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(kolaLogoTexture, this, "gfx/kola.png", 0, 0);
        // Only the 720x480 area where the asset was drawn is taken; the sprite later stretches it
        // to the full camera size.
        kolaLogoTextureRegion = TextureRegionFactory.extractFromTexture(
                kolaLogoTexture, 0, 0, 720, 480, false);
        engine.getTextureManager().loadTexture(kolaLogoTexture);

    }

    @Override
    public Scene onLoadScene() {
        mScene = new Scene();

        // Fills the whole camera, for example stretching the 720x480 image to 853x480.
        kolaLogoSprite = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, kolaLogoTextureRegion);
        mScene.attachChild(kolaLogoSprite);

        /*
         * Load Landadex Logo
         */
        BitmapTextureAtlasTextureRegionFactory
                .setCreateTextureRegionBuffersManaged(false);
        // The second logo uses the same atlas layout, but its sprite is not attached here; it
        // becomes the background of the game scene in onComplete.
        landadexLogoTexture = new BitmapTextureAtlas(1024, 1024,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(landadexLogoTexture, this, "gfx/splash.jpg", 0, 0);
        landadexLogoTextureRegion = TextureRegionFactory.extractFromTexture(
                landadexLogoTexture, 0, 0, 720, 480, false);
        engine.getTextureManager().loadTexture(landadexLogoTexture);

        landadexLogoSprite = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, landadexLogoTextureRegion);


        // workToDo does the subclass's loading, and onComplete swaps in the scene that
        // onAssetsLoaded returns.
        IAsyncCallback callback = new IAsyncCallback() {

            @Override
            public void workToDo() {
                assetsToLoad();
            }

            @Override
            public void onComplete() {
                unloadLoadingScene();

                /*
                 * Load game resources
                 */
                Scene scene = onAssetsLoaded();
                // SpriteBackground paints the given RGB fill and draws the sprite over it; the
                // main-menu background below uses the same fill.
                scene.setBackground(new SpriteBackground(0.09804f, 0.6274f, 0.8784f,
                        landadexLogoSprite));
                engine.setScene(scene);

                /*
                 * Remove Landadex Logo sometime later
                 */
                scene.registerUpdateHandler(new IUpdateHandler() {
                    // Runs on the engine's update thread. The 3-second sleep blocks frame updates,
                    // which keeps the logo on screen; every path out of this method clears the
                    // handlers, so the body runs once.
                    @Override
                    public void onUpdate(float pSecondsElapsed) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            // If the sleep is interrupted, the repeating tasks and first-launch
                            // setup are skipped, and the game only swaps the background, loads
                            // common items and shows the menu.
                            scene.setBackground(new SpriteBackground(0.09804f, 0.6274f, 0.8784f,
                                    LandadexScreen.mainMenuBackgroundSprite));
                            MainMenuFunctions.loadCommonItems();
                            CommonGameFunctions.showMenuScreen();

                            /*
                             * Remove the update handler
                             */
                            scene.clearUpdateHandlers();
                            return;
                        }

                        scene.setBackground(new SpriteBackground(0.09804f, 0.6274f, 0.8784f,
                                LandadexScreen.mainMenuBackgroundSprite));

                        // Set up the repetitive tasks
                        LandadexScreen.setRepeatitiveTasks(LandadexScreen.gs.getApplicationContext());

                        /*
                         * Load common game resources
                         */
                        MainMenuFunctions.loadCommonItems();

                        /*
                         * Perform initial setup
                         */
                        if (!Utils.getInitialSetupDone()) {
                            LandadexScreen.screenType = ScreenType.INITIALIZATION;

                            // The path depends on how many account emails the device has. With
                            // none, loading simply finishes. With one, that email is saved first.
                            // With several and a network connection, the server is asked which are
                            // registered while a spinner shows. With several and no connection,
                            // the email-selection dialog is shown.
                            ArrayList<String> emails = Utils.getAccountEmails();
                            if (emails.size() == 0) {
                                CommonGameFunctions.onLoadComplete();
                            } else if (emails.size() == 1) {
                                Statistics.saveEmail(emails.get(0));
                                CommonGameFunctions.onLoadComplete();
                            } else if (Utils.hasInternetConnection()) {
                                NetworkGame.getAccountsByEmails();

                                // Spinner and text go on LandadexScreen.scene, positioned in 720x480
                                // layout coordinates.
                                LandadexScreen.scene.attachChild(LandadexScreen.loadingSprite);
                                LandadexScreen.loadingSprite.animate(Constants.LOADING_ANIMATION_SPEED);
                                LandadexScreen.loadingSprite.setPosition(200, 235);
                                Text loadingText = new Text(350, 235, LandadexScreen.mFontBold, "Please wait...");
                                LandadexScreen.scene.attachChild(loadingText);
                            } else {
                                CommonGameFunctions.onLoadComplete();
                                NetworkGame.registeredEmails.clear();
                                // showDialog has to run on the UI thread, while this code runs on
                                // the engine's update thread.
                                LandadexScreen.gs.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LandadexScreen.gs.showDialog(LandadexScreen.EMAIL_SELECTION);
                                    }
                                });
                            }

                            // Marked done whichever branch ran, so this setup is attempted only on
                            // the first launch that reaches it.
                            Utils.saveInitialSetupDone(true);
                        } else {
                            CommonGameFunctions.onLoadComplete();
                        }

                        // Without this, the next frame would sleep and run the whole setup again.
                        scene.clearUpdateHandlers();
                    }

                    @Override
                    public void reset() {
                    }
                });
            }
        };

        // The logo scene is returned right after loading starts, so it stays visible until
        // onComplete replaces it.
        new AsyncTaskLoader().execute(callback);

        // Initialize Amazon stuff
        AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");

        // Initialize Firebase
        LandadexScreen.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        return mScene;
    }

    private void unloadLoadingScene() {
    }

    /**
     * Called from workToDo, before onAssetsLoaded.
     */
    abstract protected void assetsToLoad();
    /**
     * Must return a non-null scene, since onComplete sets its background and registers a handler
     * on it at once.
     */
    abstract protected Scene onAssetsLoaded();
}
