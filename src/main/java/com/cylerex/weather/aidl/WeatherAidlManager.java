/*
 * Binder interface a client uses to read the current weather and to register or unregister a
 * ClientCallback for later updates. The stub constructor attaches itself under the descriptor so
 * lookups in the same process return it directly, and onTransact maps codes 1, 2 and 3 to
 * getWeather, registerCallback and unregisterCallback. A caller must write the same descriptor
 * token and codes for the calls to be accepted.
 */
package com.cylerex.weather.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface WeatherAidlManager extends IInterface {

    public static abstract class WeatherAidlManagerStub extends Binder implements WeatherAidlManager {

        /**
         * Construct the stub at attach it to the interface.
         */
        public WeatherAidlManagerStub() {
            this.attachInterface(this, "com.cylerex.weather.aidl.WeatherAidlManager");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface("com.cylerex.weather.aidl.WeatherAidlManager");
                    // Reply layout: the no-exception header, then 1 followed by the WeatherInfo
                    // fields, or 0 when the result is null.
                    WeatherInfo _result = this.getWeather();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.cylerex.weather.aidl.WeatherAidlManager");
                    // The client's binder is turned into a ClientCallback via asInterface, so a
                    // client in another process gets a proxy whose calls travel back to it.
                    android.os.IBinder iin = data.readStrongBinder();
                    ClientCallback _arg0;
                    _arg0 = ClientCallback.ClientCallbackStub.asInterface(iin);
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Mirrors code 2 but removes the callback.
                case 3: {
                    data.enforceInterface("com.cylerex.weather.aidl.WeatherAidlManager");
                    android.os.IBinder iin = data.readStrongBinder();
                    ClientCallback _arg0;
                    _arg0 = ClientCallback.ClientCallbackStub.asInterface(iin);
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.cylerex.weather.aidl.WeatherAidlManager");
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    WeatherInfo getWeather();

    void registerCallback(ClientCallback cb);

    void unregisterCallback(ClientCallback cb);
}
