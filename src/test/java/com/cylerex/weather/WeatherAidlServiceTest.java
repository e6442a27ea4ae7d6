/*
 * Robolectric tests that drive WeatherAidlService's binder with hand-built Parcels against
 * StubServer, as a client in another process would. register sends a callback binder that collects
 * the WeatherInfo objects pushed to it, and getWeather reads the cached answer or null. The first
 * test shows a cold cache returning null and starting a refresh, which is pushed to the client and
 * then served from the cache. The second shows that an empty city list, or an unknown city key,
 * pushes nothing.
 */
package com.cylerex.weather;

import static com.cylerex.weather.WidgetTestSupport.idleUntil;
import static com.cylerex.weather.WidgetTestSupport.saveCities;
import static com.cylerex.weather.WidgetTestSupport.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.cylerex.weather.aidl.ClientCallback;
import com.cylerex.weather.aidl.WeatherAidlService;
import com.cylerex.weather.aidl.WeatherInfo;
import com.cylerex.weather.model.WeatherModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J14: other apps get the weather through WeatherAidlService's binder. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAidlServiceTest {

    /**
     * Written as the interface token at the start of every call, as AIDL-generated proxies do.
     */
    private static final String DESCRIPTOR = "com.cylerex.weather.aidl.WeatherAidlManager";

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void aidlClientGetsCachedWeatherAndRefreshes() throws RemoteException {
        saveCity("1001", "Beijing", true);
        IBinder binder = Robolectric.buildService(WeatherAidlService.class).create().get().onBind(new Intent());
        List<WeatherInfo> pushed = register(binder);

        // Nothing cached yet: no answer, but a refresh that is pushed to the client.
        assertNull(getWeather(binder));
        idleUntil(() -> !pushed.isEmpty(), 15000);
        assertEquals(0, pushed.get(0).getCode());
        // The refresh stored the model under weather_ plus the city key, and the pushed text must
        // equal the stored one.
        WeatherModel weather = (WeatherModel) WeatherAppState.getInstance().loadObject("weather_1001");
        assertEquals(weather.getWeatherText(), pushed.get(0).getWeatherText());

        WeatherInfo cached = getWeather(binder);
        assertEquals(weather.getWeatherText(), cached.getWeatherText());
        assertEquals(0, cached.getCode());
    }

    @Test
    public void aidlEmptyListOrFailedRefreshWithoutCachePushesNothing() throws RemoteException {
        IBinder binder = Robolectric.buildService(WeatherAidlService.class).create().get().onBind(new Intent());
        List<WeatherInfo> pushed = register(binder);
        // An empty list leaves no first city, so there is nothing to look up.
        saveCities(new ArrayList<>());
        assertNull(getWeather(binder));

        saveCity("9999", "Nowhere", false);
        assertNull(getWeather(binder));
        // The stand-in refuses the unknown key at once; give the answer time to arrive.
        idleUntil(() -> false, 2000);
        assertTrue(pushed.isEmpty());
    }

    private static List<WeatherInfo> register(IBinder binder) throws RemoteException {
        List<WeatherInfo> pushed = new ArrayList<>();
        ClientCallback.ClientCallbackStub callback = new ClientCallback.ClientCallbackStub() {
            @Override
            public void onWeatherUpdated(WeatherInfo weatherInfo) {
                pushed.add(weatherInfo);
            }

            @Override
            public IBinder asBinder() {
                // Returning itself lets writeStrongBinder put this stub into the Parcel, so in the
                // same process the service calls it back directly.
                return this;
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeStrongBinder(callback);
        // Transaction code 2 carries the callback binder, and readException rethrows any exception
        // the service wrote into the reply.
        binder.transact(2, data, reply, 0);
        reply.readException();
        return pushed;
    }

    private static WeatherInfo getWeather(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        binder.transact(1, data, reply, 0);
        reply.readException();
        // A leading int of zero marks a null result; otherwise the WeatherInfo fields follow and
        // CREATOR reads them.
        return reply.readInt() != 0 ? WeatherInfo.CREATOR.createFromParcel(reply) : null;
    }
}
