/*
 * Carries the settings for one connection as public fields, whose SerializedName keys fix their
 * Gson JSON names. Values can be written directly, through the static setters, or through Builder.
 * Builder's methods call those setters on the single ConnectOptions it owns and return the Builder
 * for chaining.
 */
package connect;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.GoCreator;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.TransferMode;

public final class ConnectOptions {
    @Override
    public String toString() {
        // The log labels differ from the JSON keys; for example serviceId prints as sd and
        // needBond as isNeedBond. So this output cannot be matched against serialized JSON by
        // field name.
        return "ConnectOptions{" +
                "transferMode=" + transferMode +
                ", sd='" + serviceId + '\'' +
                ", needWakeUp=" + needWakeUp +
                ", dataAmount=" + dataAmount +
                ", acceptTimeOut=" + acceptTimeout +
                ", extraInfo='" + extraInfo + '\'' +
                ", connectChannel=" + connectChannel +
                ", goCreator:" + goCreator +
                ", specifiedAddress:" + specifiedBluetoothAddress +
                ", qrCodeToken=" + qrCodeToken +
                ", isNeedBond=" + needBond +
                '}';
    }


    @SerializedName("transfer_mode")
    @TransferMode
    public int transferMode;

    @SerializedName("service_id")
    public String serviceId;

    @SerializedName("need_wake_up")
    public boolean needWakeUp;

    @SerializedName("data_amount")
    @DataAmount
    public int dataAmount = 1;

    /**
     * The value is in milliseconds, as the timeoutMs parameter of Builder.acceptTimeout shows; the
     * default of 30000 is 30 seconds.
     */
    @SerializedName("accept_timeout")
    public long acceptTimeout = 30000L;

    @SerializedName("extra_info")
    public String extraInfo;

    @SerializedName("connect_channel")
    public int connectChannel = 0;

    /**
     * goCreator and needBond have no Builder method. They stay 0 and false unless they are written
     * directly or filled in from JSON.
     */
    @SerializedName("sdk_go_creator")
    @GoCreator
    public int goCreator = 0;

    /**
     * 蓝牙连接 Address
     */
    @SerializedName("specified_bluetooth_address")
    public String specifiedBluetoothAddress;

    /**
     * 二维码 token
     */
    @SerializedName("qr_code_token")
    public String qrCodeToken;

    @SerializedName("is_need_bond")
    public boolean needBond;

    /**
     * Each static setter stores its argument and returns the stored value; for example,
     * setDataAmount(o, 2) returns 2. None of them checks its input.
     */
    public static String setServiceId(ConnectOptions connectOptions,String serviceId){
        connectOptions.serviceId = serviceId;
        return connectOptions.serviceId;
    }

    public static int setTransferMode(ConnectOptions connectOptions,int transferMode){
        connectOptions.transferMode= transferMode;
        return connectOptions.transferMode;
    }

    public static String setSpecifiedBluetoothAddress(ConnectOptions connectOptions,String specifiedBluetoothAddress){
        connectOptions.specifiedBluetoothAddress = specifiedBluetoothAddress;
        return connectOptions.specifiedBluetoothAddress;
    }

    public static boolean setNeedWakeUp(ConnectOptions connectOptions,boolean needWakeUp) {
        connectOptions.needWakeUp = needWakeUp;
        return connectOptions.needWakeUp;
    }

    public static int setDataAmount(ConnectOptions connectOptions,int dataAmount) {
        connectOptions.dataAmount = dataAmount;
        return connectOptions.dataAmount;
    }

    /**
     * Unlike Builder.acceptTimeout, this setter accepts zero or negative values, so
     * setAcceptTimeout(o, 0) stores 0.
     */
    public static long setAcceptTimeout(ConnectOptions connectOptions,long acceptTimeout) {
        connectOptions.acceptTimeout = acceptTimeout;
        return connectOptions.acceptTimeout;
    }

    public static String setQrCodeToken(ConnectOptions connectOptions,String qrCodeToken) {
        connectOptions.qrCodeToken = qrCodeToken;
        return connectOptions.qrCodeToken;
    }

    /**
     * setExtraInfo and setConnectChannel return nothing and write through the instance methods
     * applyExtraInfo and applyConnectChannel.
     */
    public static void setExtraInfo(ConnectOptions connectOptions,String extraInfo) {
        connectOptions.applyExtraInfo(extraInfo);
    }

    public static void setConnectChannel(ConnectOptions connectOptions,int connectChannel) {
        connectOptions.applyConnectChannel(connectChannel);
    }


    public final void applyExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public final void applyConnectChannel(int connectChannel) {
        this.connectChannel = connectChannel;
    }

    public final static class Builder {

        /**
         * Created together with the Builder, so the field defaults (dataAmount 1, acceptTimeout
         * 30000, connectChannel 0) hold until a builder method overrides them.
         */
        private ConnectOptions options = new ConnectOptions();

        public Builder serviceId(String serviceId) {
            setServiceId(options,serviceId);
            return this;
        }

        public Builder transferMode(@TransferMode int transferMode) {
            setTransferMode(options,transferMode);
            return this;
        }

        public Builder specifiedBluetoothAddress(String specifiedBluetoothAddress) {
            setSpecifiedBluetoothAddress(options,specifiedBluetoothAddress);
            return this;
        }

        public Builder needWakeUp(boolean needWakeUp) {
            setNeedWakeUp(options,needWakeUp);
            return this;
        }

        public Builder dataAmount(@DataAmount int dataAmount) {
            setDataAmount(options,dataAmount);
            return this;
        }

        /**
         * Zero and negative timeouts throw IllegalArgumentException before anything is stored. So
         * acceptTimeout(-1) throws, and the options keep their earlier value, 30000 by default.
         */
        public Builder acceptTimeout(long timeoutMs) {
            if (timeoutMs <= 0) {
                throw new IllegalArgumentException("Accept timeout should be positive.");
            } else {
               setAcceptTimeout(options,timeoutMs);
            }
            return this;
        }

        public Builder qrCodeToken(String token) {
            setQrCodeToken(options,token);
            return this;
        }

        public Builder extraInfo(String extraInfo) {
            setExtraInfo(options,extraInfo);
            return this;
        }


        public Builder connectChannel(int connectChannel) {
            setConnectChannel(options,connectChannel);
            return this;
        }

        /**
         * Returns the owned instance itself, not a copy. Builder calls made after build still
         * change it, and every build call on one Builder returns the same object.
         */
        public ConnectOptions build() {
            return options;
        }
    }
}
