package com.fentalix;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Play services maps module, which has no host here: the Maps SDK's own classes
 * (SupportMapFragment, GoogleMap, Marker, ...) run against it. Maps become ready on the main
 * looper, shapes are kept as added, and a test taps them the way the rendered map would.
 */
public final class MapsHost {
    public static final List<FakeMap> maps = new ArrayList<>();

    private MapsHost() {
    }

    public static void install() {
        Object creator = proxy("com.google.android.gms.maps.internal.zze", (p, m, a) -> {
            if (m.getName().equals("zzc")) return proxy("com.google.android.gms.maps.internal.IMapFragmentDelegate", fragment((Context) ObjectWrapper.unwrap((IObjectWrapper) a[0])));
            if (m.getName().equals("zze")) return proxy("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate", MapsHost::wrapCall);
            if (m.getName().equals("zzf")) return proxy("com.google.android.gms.internal.maps.zze", MapsHost::wrapCall);
            return null;
        });
        try {
            ReflectionHelpers.setStaticField(Class.forName("com.google.android.gms.maps.internal.zzbz"), "zzcl", creator);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FakeMap lastMap() {
        return maps.get(maps.size() - 1);
    }

    private static Object wrapCall(Object p, Method m, Object[] a) {
        return ObjectWrapper.wrap(a == null ? new Object[0] : a);
    }

    private static InvocationHandler fragment(Context context) {
        FakeMap map = new FakeMap();
        return (p, m, a) -> {
            switch (m.getName()) {
                case "onCreateView":
                    return ObjectWrapper.wrap(new FrameLayout(context));
                case "getMap":
                    return map.delegate;
                case "isReady":
                    return true;
                case "getMapAsync":
                    new Handler(Looper.getMainLooper()).post(() -> call(a[0], map.delegate));
                    return null;
                default:
                    return defaultValue(m);
            }
        };
    }

    static Object proxy(String type, InvocationHandler handler) {
        try {
            Class<?> c = Class.forName(type, true, MapsHost.class.getClassLoader());
            return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (p, m, a) ->
                    m.getName().equals("asBinder") ? null : handler.invoke(p, m, a));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object defaultValue(Method m) {
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (r == long.class) return 0L;
        return null;
    }

    /** Calls the callback of an SDK listener stub with the given argument (none: null). */
    static Object call(Object stub, Object arg) {
        for (Class<?> c = stub.getClass(); c != null; c = c.getSuperclass())
            for (Class<?> i : c.getInterfaces())
                for (Method m : i.getName().startsWith("com.google.android.gms.maps.internal") ? i.getMethods() : new Method[0])
                    if (arg == null ? m.getParameterCount() == 0 : m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(arg)) {
                        try {
                            return arg == null ? m.invoke(stub) : m.invoke(stub, arg);
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            throw new IllegalStateException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
        throw new IllegalArgumentException("no callback on " + stub);
    }

    /** A marker, polygon or polyline: its properties as the SDK sets and reads them. */
    public static final class Shape implements InvocationHandler {
        public final Map<String, Object> props = new HashMap<>();
        public final Object delegate;
        private final List<Shape> owner;

        Shape(String type, String id, List<Shape> owner) {
            props.put("Id", id);
            this.owner = owner;
            delegate = proxy(type, this);
            owner.add(this);
        }

        public Object get(String name) {
            return props.get(name);
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) {
            String n = m.getName();
            if ((n.equals("zzj") || n.equals("zzb")) && a != null) return p == a[0];
            if (n.equals("zzj")) return System.identityHashCode(p);
            if (n.equals("zzk")) return ObjectWrapper.wrap(props.get("Tag"));
            if (n.equals("remove")) owner.remove(this);
            else if (n.equals("zze")) props.put("Tag", ObjectWrapper.unwrap((IObjectWrapper) a[0]));
            else if (n.equals("zzg")) props.put("Icon", a[0]);
            else if (n.equals("showInfoWindow") || n.equals("hideInfoWindow")) props.put("InfoWindowShown", n.startsWith("show"));
            else if (n.startsWith("set")) props.put(n.substring(3), a.length == 1 ? a[0] : Arrays.asList(a));
            else {
                Object v = props.get(n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : n);
                return v != null ? v : defaultValue(m);
            }
            return null;
        }
    }

    /** One map: what was drawn on it, its camera and the listeners the app set. */
    public static final class FakeMap implements InvocationHandler {
        public final List<Shape> markers = new ArrayList<>(), polygons = new ArrayList<>(), polylines = new ArrayList<>();
        public final Map<String, Object> listeners = new HashMap<>();
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        public final Object delegate;

        FakeMap() {
            delegate = proxy("com.google.android.gms.maps.internal.IGoogleMapDelegate", this);
            maps.add(this);
        }

        public Shape marker(String title) {
            for (Shape s : markers) if (title.equals(s.get("Title"))) return s;
            return null;
        }

        /** The user taps a marker, its info window, a polygon or the map at a point. */
        public Object tap(String listener, Object what) {
            return call(listeners.get(listener), what instanceof Shape ? ((Shape) what).delegate : what);
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) {
            String n = m.getName();
            switch (n) {
                case "addMarker": {
                    MarkerOptions o = (MarkerOptions) a[0];
                    Shape s = new Shape("com.google.android.gms.internal.maps.zzt", "m" + markers.size(), markers);
                    s.props.put("Position", o.getPosition());
                    s.props.put("Title", o.getTitle());
                    s.props.put("Snippet", o.getSnippet());
                    s.props.put("Rotation", o.getRotation());
                    s.props.put("Draggable", o.isDraggable());
                    return s.delegate;
                }
                case "addPolygon": {
                    PolygonOptions o = (PolygonOptions) a[0];
                    Shape s = new Shape("com.google.android.gms.internal.maps.zzw", "pg" + polygons.size(), polygons);
                    s.props.put("Points", new ArrayList<>(o.getPoints()));
                    s.props.put("FillColor", o.getFillColor());
                    s.props.put("StrokeColor", o.getStrokeColor());
                    s.props.put("Clickable", o.isClickable());
                    return s.delegate;
                }
                case "addPolyline": {
                    PolylineOptions o = (PolylineOptions) a[0];
                    Shape s = new Shape("com.google.android.gms.internal.maps.zzz", "pl" + polylines.size(), polylines);
                    s.props.put("Points", new ArrayList<>(o.getPoints()));
                    s.props.put("Color", o.getColor());
                    return s.delegate;
                }
                case "clear":
                    markers.clear();
                    polygons.clear();
                    polylines.clear();
                    return null;
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    Object[] u = (Object[]) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    LatLng target = u.length > 0 && u[0] instanceof LatLng ? (LatLng) u[0]
                            : u.length > 0 && u[0] instanceof LatLngBounds ? ((LatLngBounds) u[0]).getCenter() : camera.target;
                    float zoom = u.length > 1 && u[1] instanceof Float ? (Float) u[1] : camera.zoom;
                    camera = new CameraPosition(target, zoom, 0, 0);
                    return null;
                case "getCameraPosition":
                    return camera;
                case "getUiSettings":
                    return proxy("com.google.android.gms.maps.internal.IUiSettingsDelegate", (pp, mm, aa) -> defaultValue(mm));
                case "getProjection":
                    return proxy("com.google.android.gms.maps.internal.IProjectionDelegate", (pp, mm, aa) -> mm.getName().equals("getVisibleRegion")
                            ? new VisibleRegion(camera.target, camera.target, camera.target, camera.target, new LatLngBounds(camera.target, camera.target))
                            : mm.getName().equals("toScreenLocation") ? ObjectWrapper.wrap(new Point()) : defaultValue(mm));
                default:
                    if (n.startsWith("setOn") && a != null && a.length == 1) {
                        listeners.put(n, a[0]);
                        return null;
                    }
                    return defaultValue(m);
            }
        }
    }
}
