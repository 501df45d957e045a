// Stand-in for the phone's camera hardware below the real CameraX (its camera-testing fakes are not
// served): one back camera handed to CameraX through CameraXConfig, zoom 1x-8x, focus requests that
// succeed, and still captures that deliver a plain grey JPEG frame it makes, at the stream's size.
// Its sensor sits upright in the phone unless a test turns it (sensorRotation 90, as on most
// phones): then frames come across (640x480) and the JPEG names the capture's turn in its EXIF
// orientation, as a camera HAL does with the request's JPEG orientation.
package com.ralravo.outerhelper.testsupport;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.CameraIdentifier;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.ExposureState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.TorchState;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.camera.core.concurrent.CameraCoordinator;
import androidx.camera.core.impl.AttachedSurfaceInfo;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraControlInternal;
import androidx.camera.core.impl.CameraDeviceSurfaceManager;
import androidx.camera.core.impl.CameraFactory;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ConstantObservable;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.EncoderProfilesProvider;
import androidx.camera.core.impl.ImageCaptureConfig;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.MutableStateObservable;
import androidx.camera.core.impl.Observable;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.Quirks;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.StreamSpec;
import androidx.camera.core.impl.StreamUseCase;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.Timebase;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;
import androidx.camera.core.impl.utils.CameraOrientationUtil;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.internal.ImmutableZoomState;
import androidx.camera.core.internal.IoConfig;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * FakeCameraDevice.config() builds one device and hands CameraX its Factory, SurfaceManager and
 * ConfigFactory, so each CameraX lookup reaches the same Camera with its Control and Info.
 * ConfigFactory makes every image capture read through a Reader, and each Reader records its
 * Surface in the readers map as it is created. When CameraX submits a still capture, Control finds
 * the Reader behind each of the request's surfaces through that map and calls expose with the
 * request's rotation. expose queues a Frame and then runs the reader's listener on its executor.
 * Attaching use cases opens the Camera, and it closes once the last one is detached.
 */
public final class FakeCameraDevice {
    static final String ID = "0";
    static final Size SIZE = new Size(480, 640);
    static final float MIN_ZOOM = 1f, MAX_ZOOM = 8f;
    /** How the sensor sits in the phone, 0 or 90 degrees; a test that sets it puts it back to 0. */
    public static int sensorRotation = 0;

    /** The sensor's frame size: SIZE upright, turned when the sensor lies across the phone. */
    static Size size() {
        return sensorRotation % 180 == 0 ? SIZE : new Size(SIZE.getHeight(), SIZE.getWidth());
    }

    /** The readers CameraX made for still captures, found again by the surface a capture names. */
    private final Map<Surface, Reader> readers = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Camera camera = new Camera();

    /**
     * The CameraX configuration of a phone with this camera. CameraX's own work runs on the calling
     * thread and the main looper, so a bind or a shot is done once the main looper is idle.
     */
    public static CameraXConfig config() {
        FakeCameraDevice device = new FakeCameraDevice();
        return new CameraXConfig.Builder()
                .setCameraFactoryProvider((context, threads, limiter, timeout, cameraXConfig, calculator) ->
                        device.new Factory())
                .setDeviceSurfaceManagerProvider((context, manager, ids) -> device.new SurfaceManager())
                .setUseCaseConfigFactoryProvider(context -> device.new ConfigFactory())
                .setCameraExecutor(CameraXExecutors.directExecutor())
                .setSchedulerHandler(new Handler(Looper.getMainLooper()))
                .build();
    }

    /** A plain grey JPEG frame, as the sensor would hand it to a still capture turned by rotation. */
    static byte[] frame(int width, int height, int rotation) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        if (rotation == 0) return out.toByteArray();
        try {
            File tmp = File.createTempFile("frame", ".jpg");
            Files.write(tmp.toPath(), out.toByteArray());
            ExifInterface exif = new ExifInterface(tmp.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                    : rotation == 180 ? ExifInterface.ORIENTATION_ROTATE_180 : ExifInterface.ORIENTATION_ROTATE_270));
            exif.saveAttributes();
            byte[] jpeg = Files.readAllBytes(tmp.toPath());
            tmp.delete();
            return jpeg;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    final class Factory implements CameraFactory {
        @Override public CameraInternal getCamera(String cameraId) { return camera; }
        @Override public Set<String> getAvailableCameraIds() { return Collections.singleton(ID); }
        @Override public CameraCoordinator getCameraCoordinator() { return new Coordinator(); }
        @Override public Object getCameraManager() { return null; }
        @Override public void onCameraIdsUpdated(List<String> cameraIds) { }

        @Override
        public Observable<List<CameraIdentifier>> getCameraPresenceSource() {
            return ConstantObservable.withValue(Collections.singletonList(CameraIdentifier.create(ID)));
        }
    }

    static final class Coordinator implements CameraCoordinator {
        private int mode = CAMERA_OPERATING_MODE_SINGLE;

        @Override public List<List<CameraSelector>> getConcurrentCameraSelectors() { return Collections.emptyList(); }
        @Override public List<CameraInfo> getActiveConcurrentCameraInfos() { return Collections.emptyList(); }
        @Override public void setActiveConcurrentCameraInfos(List<CameraInfo> cameraInfos) { }
        @Override public String getPairedConcurrentCameraId(String cameraId) { return null; }
        @Override public int getCameraOperatingMode() { return mode; }
        @Override public void setCameraOperatingMode(int cameraOperatingMode) { mode = cameraOperatingMode; }
        @Override public void addListener(ConcurrentCameraModeListener listener) { }
        @Override public void removeListener(ConcurrentCameraModeListener listener) { }
        @Override public void shutdown() { }
        @Override public void onCamerasUpdated(List<String> cameraIds) { }
    }

    /** Every use case gets the stream size the camera has. */
    final class SurfaceManager implements CameraDeviceSurfaceManager {
        @Override public void onCamerasUpdated(List<String> cameraIds) { }

        @Override
        public SurfaceConfig transformSurfaceConfig(int cameraMode, String cameraId, int imageFormat, Size size,
                StreamUseCase streamUseCase) {
            return SurfaceConfig.create(imageFormat == ImageFormat.JPEG ? SurfaceConfig.ConfigType.JPEG
                    : SurfaceConfig.ConfigType.PRIV, SurfaceConfig.ConfigSize.PREVIEW);
        }

        @Override
        public SurfaceStreamSpecQueryResult getSuggestedStreamSpecs(int cameraMode, String cameraId,
                List<AttachedSurfaceInfo> existingSurfaces, Map<UseCaseConfig<?>, List<Size>> sizes,
                boolean isPreviewStabilizationOn, boolean hasVideoCapture, boolean isFeatureComboInvocation,
                boolean findMaxSupportedFrameRate) {
            Map<UseCaseConfig<?>, StreamSpec> specs = new HashMap<>();
            for (Map.Entry<UseCaseConfig<?>, List<Size>> e : sizes.entrySet()) {
                specs.put(e.getKey(), StreamSpec.builder(e.getValue().isEmpty() ? size() : e.getValue().get(0)).build());
            }
            return new SurfaceStreamSpecQueryResult(specs, new HashMap<>(), Integer.MAX_VALUE);
        }
    }

    /** The defaults a camera implementation gives each use case; still captures read from {@link Reader}. */
    final class ConfigFactory implements UseCaseConfigFactory {
        @Override
        public Config getConfig(CaptureType captureType, int captureMode) {
            MutableOptionsBundle config = MutableOptionsBundle.create();
            config.insertOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, SessionConfig.defaultEmptySessionConfig());
            config.insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, (size, useCaseConfig, builder) -> { });
            config.insertOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG, CaptureConfig.defaultEmptyCaptureConfig());
            config.insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, (useCaseConfig, builder) -> { });
            if (captureType == CaptureType.IMAGE_CAPTURE) {
                config.insertOption(ImageCaptureConfig.OPTION_IMAGE_READER_PROXY_PROVIDER,
                        (width, height, format, maxImages, usage) -> new Reader(width, height, format, maxImages));
                config.insertOption(IoConfig.OPTION_IO_EXECUTOR, CameraXExecutors.directExecutor());
            }
            return OptionsBundle.from(config);
        }
    }

    final class Camera implements CameraInternal {
        final Control control = new Control();
        final Info info = new Info();
        private final MutableStateObservable<State> state = MutableStateObservable.withInitialState(State.CLOSED);
        private final Set<UseCase> attached = new HashSet<>();

        @Override public void open() { state.setState(State.OPEN); }
        @Override public void close() { state.setState(State.CLOSED); }
        @Override public ListenableFuture<Void> release() { state.setState(State.RELEASED); return Futures.immediateFuture(null); }
        @Override public Observable<State> getCameraState() { return state; }
        @Override public CameraControlInternal getCameraControlInternal() { return control; }
        @Override public CameraInfoInternal getCameraInfoInternal() { return info; }

        @Override
        public void attachUseCases(Collection<UseCase> useCases) {
            for (UseCase useCase : useCases) {
                if (attached.add(useCase)) {
                    useCase.onSessionStart();
                    useCase.onCameraControlReady();
                }
            }
            open();
        }

        @Override
        public void detachUseCases(Collection<UseCase> useCases) {
            for (UseCase useCase : useCases) {
                if (attached.remove(useCase)) useCase.onSessionStop();
            }
            if (attached.isEmpty()) close();
        }

        @Override public void onUseCaseActive(UseCase useCase) { }
        @Override public void onUseCaseInactive(UseCase useCase) { }
        @Override public void onUseCaseUpdated(UseCase useCase) { }
        @Override public void onUseCaseReset(UseCase useCase) { }
    }

    final class Control implements CameraControlInternal {
        private int flashMode;
        private final MutableOptionsBundle interop = MutableOptionsBundle.create();

        @Override public int getFlashMode() { return flashMode; }
        @Override public void setFlashMode(int flashMode) { this.flashMode = flashMode; }
        @Override public void addZslConfig(SessionConfig.Builder sessionConfigBuilder) { }
        @Override public void clearZslConfig() { }
        @Override public void setZslDisabledByUserCaseConfig(boolean disabled) { }
        @Override public boolean isZslDisabledByByUserCaseConfig() { return true; }
        @Override public SessionConfig getSessionConfig() { return SessionConfig.defaultEmptySessionConfig(); }
        @Override public void addInteropConfig(Config config) { for (Config.Option<?> o : config.listOptions()) copy(config, o); }
        @Override public void clearInteropConfig() { for (Config.Option<?> o : new ArrayList<>(interop.listOptions())) interop.removeOption(o); }
        @Override public Config getInteropConfig() { return OptionsBundle.from(interop); }
        /**
         * Turning on the torch always succeeds here, even though hasFlashUnit reports no flash;
         * CameraX's own camera control fails this request on a camera without a flash unit.
         */
        @Override public ListenableFuture<Void> enableTorch(boolean torch) { return Futures.immediateFuture(null); }
        /**
         * Any index is accepted, and the future always completes with 0; CameraX completes with
         * the index that was applied and fails when exposure compensation is unsupported or the
         * index is out of range.
         */
        @Override public ListenableFuture<Integer> setExposureCompensationIndex(int value) { return Futures.immediateFuture(0); }
        @Override public ListenableFuture<Void> cancelFocusAndMetering() { return Futures.immediateFuture(null); }

        private <T> void copy(Config from, Config.Option<T> option) {
            interop.insertOption(option, from.retrieveOption(option));
        }

        /** A focus request succeeds when it names a point to focus on. */
        @Override
        public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
            return Futures.immediateFuture(FocusMeteringResult.create(!action.getMeteringPointsAf().isEmpty()));
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            float r = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, ratio));
            ZoomState zoom = ImmutableZoomState.create(r, MAX_ZOOM, MIN_ZOOM, (r - MIN_ZOOM) / (MAX_ZOOM - MIN_ZOOM));
            if (Looper.myLooper() == Looper.getMainLooper()) camera.info.zoom.setValue(zoom);
            else camera.info.zoom.postValue(zoom);
            return Futures.immediateFuture(null);
        }

        @Override
        public ListenableFuture<Void> setLinearZoom(float linearZoom) {
            return setZoomRatio(MIN_ZOOM + linearZoom * (MAX_ZOOM - MIN_ZOOM));
        }

        /** The sensor exposes one frame per request into the reader behind the request's surface. */
        @Override
        public ListenableFuture<List<Void>> submitStillCaptureRequests(List<CaptureConfig> captureConfigs,
                int captureMode, int flashType) {
            List<Void> done = new ArrayList<>();
            for (CaptureConfig config : captureConfigs) {
                for (CameraCaptureCallback callback : config.getCameraCaptureCallbacks()) {
                    callback.onCaptureStarted(config.getId());
                }
                for (DeferrableSurface surface : config.getSurfaces()) {
                    Reader reader;
                    try {
                        reader = readers.get(surface.getSurface().get());
                    } catch (Exception e) {
                        return Futures.immediateFailedFuture(e);
                    }
                    if (reader != null) reader.expose(config.getImplementationOptions().retrieveOption(CaptureConfig.OPTION_ROTATION, 0));
                }
                done.add(null);
            }
            return Futures.immediateFuture(done);
        }
    }

    final class Info implements CameraInfoInternal {
        final MutableLiveData<ZoomState> zoom =
                new MutableLiveData<>(ImmutableZoomState.create(MIN_ZOOM, MAX_ZOOM, MIN_ZOOM, 0f));

        @Override public String getCameraId() { return ID; }
        @Override public int getLensFacing() { return CameraSelector.LENS_FACING_BACK; }
        @Override public Object getCameraCharacteristics() { return this; }
        @Override public Object getPhysicalCameraCharacteristics(String physicalCameraId) { return null; }
        @Override public void addSessionCaptureCallback(Executor executor, CameraCaptureCallback callback) { }
        @Override public void removeSessionCaptureCallback(CameraCaptureCallback callback) { }
        @Override public Quirks getCameraQuirks() { return new Quirks(new ArrayList<>()); }
        @Override public EncoderProfilesProvider getEncoderProfilesProvider() { return EncoderProfilesProvider.EMPTY; }
        @Override public Timebase getTimebase() { return Timebase.UPTIME; }
        @Override public Set<Integer> getSupportedOutputFormats() {
            return new HashSet<>(List.of(ImageFormat.JPEG, ImageFormat.PRIVATE, ImageFormat.YUV_420_888));
        }
        @Override public List<Size> getSupportedResolutions(int format) { return Collections.singletonList(size()); }
        @Override public List<Size> getSupportedHighResolutions(int format) { return Collections.emptyList(); }
        @Override public Set<DynamicRange> getSupportedDynamicRanges() { return Collections.singleton(DynamicRange.SDR); }
        @Override public boolean isHighSpeedSupported() { return false; }
        @Override public Set<Range<Integer>> getSupportedHighSpeedFrameRateRanges() { return Collections.emptySet(); }
        @Override public Set<Range<Integer>> getSupportedHighSpeedFrameRateRangesFor(Size size) { return Collections.emptySet(); }
        @Override public List<Size> getSupportedHighSpeedResolutions() { return Collections.emptyList(); }
        @Override public List<Size> getSupportedHighSpeedResolutionsFor(Range<Integer> fpsRange) { return Collections.emptyList(); }
        @Override public Rect getSensorRect() { return new Rect(0, 0, size().getWidth(), size().getHeight()); }
        @Override public boolean isPreviewStabilizationSupported() { return false; }
        @Override public boolean isVideoStabilizationSupported() { return false; }
        @Override public int getSensorRotationDegrees() { return sensorRotation; }

        @Override
        public int getSensorRotationDegrees(int relativeRotation) {
            return CameraOrientationUtil.getRelativeImageRotation(
                    CameraOrientationUtil.surfaceRotationToDegrees(relativeRotation), sensorRotation, true);
        }

        @Override public boolean hasFlashUnit() { return false; }
        @Override public LiveData<Integer> getTorchState() { return new MutableLiveData<>(TorchState.OFF); }
        @Override public LiveData<ZoomState> getZoomState() { return zoom; }
        /**
         * A new LiveData is returned on each call and always reports OPEN, whatever the Camera's
         * own state is; CameraX's CameraInfo reports the camera's actual opening and closing.
         */
        @Override public LiveData<CameraState> getCameraState() { return new MutableLiveData<>(CameraState.create(CameraState.Type.OPEN)); }
        @Override public String getImplementationType() { return CameraInfo.IMPLEMENTATION_TYPE_FAKE; }

        @Override
        public ExposureState getExposureState() {
            return new ExposureState() {
                @Override public int getExposureCompensationIndex() { return 0; }
                @Override public Range<Integer> getExposureCompensationRange() { return new Range<>(0, 0); }
                @Override public Rational getExposureCompensationStep() { return Rational.ZERO; }
                @Override public boolean isExposureCompensationSupported() { return false; }
            };
        }
    }

    /** The image reader a still capture writes into: frames queue until CameraX acquires them. */
    final class Reader implements ImageReaderProxy {
        private final int width, height, format, maxImages;
        private final Surface surface = new Surface();
        private final ArrayDeque<ImageProxy> frames = new ArrayDeque<>();
        private OnImageAvailableListener listener;
        private Executor executor;

        Reader(int width, int height, int format, int maxImages) {
            this.width = width;
            this.height = height;
            this.format = format;
            this.maxImages = maxImages;
            readers.put(surface, this);
        }

        void expose(int rotation) {
            OnImageAvailableListener l;
            Executor e;
            synchronized (this) {
                frames.add(new Frame(width, height, frame(width, height, rotation)));
                l = listener;
                e = executor;
            }
            if (l != null) e.execute(() -> l.onImageAvailable(this));
        }

        @Override
        public synchronized ImageProxy acquireLatestImage() {
            while (frames.size() > 1) frames.poll().close();
            return frames.poll();
        }

        @Override public synchronized ImageProxy acquireNextImage() { return frames.poll(); }
        @Override public int getHeight() { return height; }
        @Override public int getWidth() { return width; }
        @Override public int getImageFormat() { return format; }
        @Override public int getMaxImages() { return maxImages; }
        @Override public Surface getSurface() { return surface; }
        @Override public synchronized void clearOnImageAvailableListener() { listener = null; }

        @Override
        public synchronized void setOnImageAvailableListener(OnImageAvailableListener listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }

        @Override
        public synchronized void close() {
            frames.clear();
            readers.remove(surface);
        }
    }

    /** One JPEG frame: a single plane holding the JPEG bytes, as a camera's JPEG stream gives it. */
    static final class Frame implements ImageProxy {
        private final int width, height;
        private final ByteBuffer jpeg;
        private final long timestamp = SystemClock.elapsedRealtimeNanos();
        private Rect crop;

        Frame(int width, int height, byte[] jpeg) {
            this.width = width;
            this.height = height;
            this.jpeg = ByteBuffer.wrap(jpeg);
            crop = new Rect(0, 0, width, height);
        }

        /**
         * Closing does nothing here and the JPEG buffer stays readable; in CameraX, closing an
         * ImageProxy releases the underlying image back to its reader.
         */
        @Override public void close() { }
        @Override public Rect getCropRect() { return crop; }
        @Override public void setCropRect(Rect rect) { crop = rect == null ? new Rect(0, 0, width, height) : rect; }
        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getHeight() { return height; }
        @Override public int getWidth() { return width; }
        /**
         * There is no android.media.Image behind this frame, so null comes back here; a frame from
         * a real camera's reader wraps the Image it was read from.
         */
        @Override public android.media.Image getImage() { return null; }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[] {new PlaneProxy() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return jpeg; }
            }};
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
                @Override public long getTimestamp() { return timestamp; }
                @Override public int getRotationDegrees() { return 0; }
                @Override public void populateExifData(ExifData.Builder exifBuilder) { }
            };
        }
    }
}
