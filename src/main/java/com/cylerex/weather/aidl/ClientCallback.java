/*
 * Binder interface with one call, onWeatherUpdated, through which a service pushes a WeatherInfo
 * to a client. The proxy writes the interface token, then an int flag of 1 followed by the
 * WeatherInfo fields, or 0 for null. It sends this as transaction 1, and the stub's onTransact
 * reads the same layout back and calls onWeatherUpdated on the implementation. asInterface decides
 * whether a binder is used directly or wrapped in the proxy.
 */
package com.cylerex.weather.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ClientCallback extends IInterface {

    public static abstract class ClientCallbackStub extends Binder
            implements ClientCallback {

        /**
         * A null binder gives null; a binder whose local interface for the descriptor is a
         * ClientCallback is used directly; any other binder is wrapped in a proxy that transacts
         * across processes.
         */
        public static ClientCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface("com.cylerex.weather.aidl.IClientCallback");
            if (iIn == null || !(iIn instanceof ClientCallback)) {
                return new ClientCallbackProxy(obj);
            } else
                return (ClientCallback) iIn;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Code 1 is onWeatherUpdated; enforceInterface checks the token the proxy writes
                // first.
                case 1: {
                    data.enforceInterface("com.cylerex.weather.aidl.IClientCallback");
                    WeatherInfo _arg0;
                    // A non-zero flag means WeatherInfo fields follow; 0 means the caller passed
                    // null.
                    if (0 != data.readInt()) {
                        _arg0 = WeatherInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onWeatherUpdated(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.cylerex.weather.aidl.IClientCallback");
                    return true;
                }
            }
            // Any other code is left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class ClientCallbackProxy implements ClientCallback {
            private IBinder remote;

            ClientCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onWeatherUpdated(WeatherInfo weatherInfo)
                    throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cylerex.weather.aidl.IClientCallback");
                    if (weatherInfo != null) {
                        _data.writeInt(1);
                        weatherInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make a blocking call; readException rethrows an exception the remote
                    // side wrote into the reply.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onWeatherUpdated(WeatherInfo weatherInfo) throws RemoteException;
}
