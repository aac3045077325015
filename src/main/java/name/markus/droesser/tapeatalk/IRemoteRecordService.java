/*
 * Defines the Binder contract for a recording service: preparing and starting a recording,
 * seeking, stopping, and reading state. That state covers file and session names, the current
 * path, the paused, recording and connected flags, per-channel meter levels and device names. Stub
 * turns an incoming transaction code back into a call on its abstract methods and writes the
 * result to the reply. Proxy packs a call into a Parcel, sends it through the remote binder and
 * reads the reply in the same order. Both sides depend on the same descriptor token, code numbers
 * and argument order, and Proxy retries on a static default implementation when the remote reports
 * a code as unhandled.
 */
package name.markus.droesser.tapeatalk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteRecordService extends IInterface {
    String getSessionName() throws RemoteException;

    boolean isRecording() throws RemoteException;

    void stopRecording();

    boolean seekTo(double time) throws RemoteException;

    String[] getDeviceNames();

    String startRecording(String title, double duration, boolean highQuality) throws RemoteException;

    double getMeterLevel(int channel) throws RemoteException;

    String getFileName() throws RemoteException;

    boolean isPaused() throws RemoteException;

    String prepareRecording(boolean clientMixing, int bitrate, boolean saveLeftAndRightChannels, int interruptionPause) throws RemoteException;

    String getCurrentPath() throws RemoteException;

    boolean isConnected() throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteRecordService {
        /**
         * This is the token checked on every call, so callers must write exactly this string.
         */
        private static final String DESCRIPTOR = "name.markus.droesser.tapeatalk.IRemoteRecordService";
        /**
         * Codes are fixed per method, not per declaration order: prepareRecording is 1 and
         * getDeviceNames is 12. Proxy passes the same constant to transact, so renumbering one
         * changes the protocol for both peers.
         */
        static final int TRANSACTION_getCurrentPath = 10;
        static final int TRANSACTION_startRecording = 2;
        static final int TRANSACTION_getSessionName = 5;
        static final int TRANSACTION_isConnected = 6;
        static final int TRANSACTION_getDeviceNames = 12;
        static final int TRANSACTION_seekTo = 9;
        static final int TRANSACTION_getFileName = 3;
        static final int TRANSACTION_isPaused = 7;
        static final int TRANSACTION_isRecording = 4;
        static final int TRANSACTION_getMeterLevel = 11;
        static final int TRANSACTION_stopRecording = 8;
        static final int TRANSACTION_prepareRecording = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder attached in this process returns the Stub itself, so
         * its calls run directly without parcels. Any other binder is wrapped in a new Proxy.
         */
        public static IRemoteRecordService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRemoteRecordService) {
                return (IRemoteRecordService) iin;
            }
            return new IRemoteRecordService.Stub.Proxy(obj);
        }

        /**
         * Returns the static fallback held on Proxy. Proxy methods use it only when transact
         * returns false and the field is non-null.
         */
        public static IRemoteRecordService getDefaultImpl() {
            return IRemoteRecordService.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These scratch variables are shared by several cases. Each case assigns them before
            // use and then returns, so no value carries from one transaction into another.
            byte _arg0;
            int _arg1;
            String _result4;
            switch(code) {
                case TRANSACTION_prepareRecording:
                    data.enforceInterface(DESCRIPTOR);
                    // Boolean arguments arrive as ints, and any nonzero value counts as true: a
                    // sent 5 becomes byte 1, and the call then passes 1 != 0, which is true. The
                    // four ints are read in the order prepareRecording's Proxy writes them.
                    _arg0 = (byte)(data.readInt() != 0 ? 1 : 0);
                    _arg1 = data.readInt();
                    byte _arg2 = (byte)(data.readInt() != 0 ? 1 : 0);
                    int _arg3 = data.readInt();
                    String _result = this.prepareRecording(_arg0 != 0, _arg1, _arg2 != 0, _arg3);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_startRecording:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the string, double and int are
                    // read in the order the Proxy writes title, duration and the quality flag.
                    // Swapping parameters on one side only would misread the parcel.
                    _result4 = this.startRecording(data.readString(), data.readDouble(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case TRANSACTION_getFileName:
                    data.enforceInterface(DESCRIPTOR);
                    _result4 = this.getFileName();
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case TRANSACTION_isRecording:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = this.isRecording();
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case TRANSACTION_getSessionName:
                    data.enforceInterface(DESCRIPTOR);
                    _result4 = this.getSessionName();
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case TRANSACTION_isConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_isPaused:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result1 = this.isPaused();
                    reply.writeNoException();
                    reply.writeInt(_result1 ? 1 : 0);
                    return true;
                case TRANSACTION_stopRecording:
                    data.enforceInterface(DESCRIPTOR);
                    // A void call replies with only the no-exception marker, so the caller reads
                    // nothing after it.
                    this.stopRecording();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_seekTo:
                    data.enforceInterface(DESCRIPTOR);
                    // The single double is the seek time the Proxy wrote.
                    double _arg0_ = data.readDouble();
                    boolean _result0 = this.seekTo(_arg0_);
                    reply.writeNoException();
                    reply.writeInt(_result0 ? 1 : 0);
                    return true;
                case TRANSACTION_getCurrentPath:
                    data.enforceInterface(DESCRIPTOR);
                    _result4 = this.getCurrentPath();
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case TRANSACTION_getMeterLevel:
                    data.enforceInterface(DESCRIPTOR);
                    // The channel is read as an int and the reply is a double, matching writeInt
                    // and readDouble in the Proxy.
                    int _arg0__ = data.readInt();
                    double _result2_ = this.getMeterLevel(_arg0__);
                    reply.writeNoException();
                    reply.writeDouble(_result2_);
                    return true;
                case TRANSACTION_getDeviceNames:
                    data.enforceInterface(DESCRIPTOR);
                    String[] _result1_ = this.getDeviceNames();
                    reply.writeNoException();
                    // The device names go back as one string array in the reply.
                    reply.writeStringArray(_result1_);
                    return true;
                // This is answered without a token check so that a peer can learn which interface
                // this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteRecordService {
            /**
             * The field is static and public, so one fallback is shared by every Proxy instance.
             * While it is null, an unhandled transaction still goes on to read the reply.
             */
            public static IRemoteRecordService sDefaultImpl;
            /**
             * Every call is sent through this remote binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public String getSessionName() throws RemoteException {
                // Parcels come from a pool. The finally block returns both of them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token must come first, since the Stub's enforceInterface reads it before
                    // any argument.
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    // Flag 0 makes this a two-way call that waits for the reply. A false result
                    // means the remote onTransact did not handle the code.
                    boolean _status = this.mRemote.transact(TRANSACTION_getSessionName, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        return IRemoteRecordService.Stub.getDefaultImpl().getSessionName();
                    } else {
                        // readException rethrows any exception the service reported. It must run
                        // before the result is read, because the marker comes before the result in
                        // the reply.
                        _reply.readException();
                        String _result = _reply.readString();
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRecording() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isRecording, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        return IRemoteRecordService.Stub.getDefaultImpl().isRecording();
                    } else {
                        _reply.readException();
                        // The service writes 1 or 0, so any nonzero reply means true.
                        return _reply.readInt() != 0;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // Not available through this proxy.
            @Override
            public void stopRecording() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean seekTo(double time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    // The time is the only argument. It is written after the token and read back
                    // by Stub with readDouble.
                    _data.writeDouble(time);
                    boolean _status = this.mRemote.transact(TRANSACTION_seekTo, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        return IRemoteRecordService.Stub.getDefaultImpl().seekTo(time);
                    } else {
                        _reply.readException();
                        return _reply.readInt() != 0;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // Not available through this proxy.
            @Override
            public String[] getDeviceNames() {
                throw new UnsupportedOperationException();
            }

            /**
             * Returns the remote binder rather than this Proxy, so handing it on passes along the
             * real service connection.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String startRecording(String title, double duration, boolean highQuality) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    // These are written in the order Stub reads them: title, duration, then the
                    // quality flag as 1 or 0. For example, startRecording("x", 30.0, true) sends
                    // "x", 30.0 and 1.
                    _data.writeString(title);
                    _data.writeDouble(duration);
                    _data.writeInt(highQuality ? 1 : 0);
                    boolean _status = this.mRemote.transact(TRANSACTION_startRecording, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        // The fallback receives the original arguments rather than the parcel, so
                        // it runs as an ordinary local call.
                        return IRemoteRecordService.Stub.getDefaultImpl().startRecording(title, duration, highQuality);
                    } else {
                        _reply.readException();
                        String _result = _reply.readString();
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public double getMeterLevel(int channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    // The channel is the only argument, and the meter level comes back as a
                    // double.
                    _data.writeInt(channel);
                    boolean _status = this.mRemote.transact(TRANSACTION_getMeterLevel, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        return IRemoteRecordService.Stub.getDefaultImpl().getMeterLevel(channel);
                    } else {
                        _reply.readException();
                        double _result = _reply.readDouble();
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getFileName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    // Only the token is sent. The file name comes back as a string after the
                    // no-exception marker.
                    boolean _status = this.mRemote.transact(TRANSACTION_getFileName, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        return IRemoteRecordService.Stub.getDefaultImpl().getFileName();
                    } else {
                        _reply.readException();
                        String _result = _reply.readString();
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPaused() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    // Like isRecording, this sends no arguments and reads the flag back as an int.
                    boolean _status = this.mRemote.transact(TRANSACTION_isPaused, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        return IRemoteRecordService.Stub.getDefaultImpl().isPaused();
                    } else {
                        _reply.readException();
                        return _reply.readInt() != 0;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String prepareRecording(boolean useClientMixing, int desiredSampleRate, boolean saveLeftAndRightChannels, int interruptionPauseSeconds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    // These are four ints in the order Stub reads them: the mixing flag as 1 or 0,
                    // desiredSampleRate, the channel flag as 1 or 0, then
                    // interruptionPauseSeconds. Booleans and ints share one encoding here, so only
                    // their position tells them apart.
                    _data.writeInt(useClientMixing ? 1 : 0);
                    _data.writeInt(desiredSampleRate);
                    _data.writeInt(saveLeftAndRightChannels ? 1 : 0);
                    _data.writeInt(interruptionPauseSeconds);
                    boolean _status = this.mRemote.transact(TRANSACTION_prepareRecording, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        return IRemoteRecordService.Stub.getDefaultImpl().prepareRecording(useClientMixing, desiredSampleRate, saveLeftAndRightChannels, interruptionPauseSeconds);
                    } else {
                        _reply.readException();
                        String _result = _reply.readString();
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentPath() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    // Only the token is sent, and the path comes back as a string.
                    boolean _status = this.mRemote.transact(TRANSACTION_getCurrentPath, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        return IRemoteRecordService.Stub.getDefaultImpl().getCurrentPath();
                    } else {
                        _reply.readException();
                        String _result = _reply.readString();
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(IRemoteRecordService.Stub.DESCRIPTOR);
                    // The connected flag comes back as an int, 1 or 0.
                    boolean _status = this.mRemote.transact(TRANSACTION_isConnected, _data, _reply, 0);
                    if (!_status && IRemoteRecordService.Stub.getDefaultImpl() != null) {
                        return IRemoteRecordService.Stub.getDefaultImpl().isConnected();
                    } else {
                        _reply.readException();
                        return _reply.readInt() != 0;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
