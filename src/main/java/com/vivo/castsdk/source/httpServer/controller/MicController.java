/*
 * Plays microphone audio that a WebSocket client streams to the device. process first calls start,
 * which builds a 48 kHz mono 16-bit PCM AudioTrack, an Opus MediaCodec decoder and a pipe, then
 * runs an EbmlParser over the pipe's read end on a background thread. The parser's chunk listener
 * writes decoded buffers to the track. process then upgrades the connection at "/mirror/mic", and
 * each binary frame's bytes are written into the pipe. When that channel goes inactive, the audio
 * settings are reset and release tears everything down. The fields are shared by start, release
 * and the inner handler, so start must run before frames arrive.
 */
package com.vivo.castsdk.source.httpServer.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.vivo.castmodule.EbmlParser;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.router.Routed;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.Future;

public class MicController extends Controller<Object> {
  private static final String TAG = "MicController";
  /**
   * Static codec list built once when the class loads and shared by all instances; used only for
   * the decoder check.
   */
  private static final MediaCodecList sMCL = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
  /**
   * Handle of the background parse task, cancelled with interruption by release.
   */
  private Future<?> mParserFuture;
  private AudioTrack mAudiTrack = null;
  /**
   * Write end of the pipe, fed by the WebSocket frame handler.
   */
  private ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream = null;
  /**
   * Read end of the pipe, consumed by the EbmlParser.
   */
  private ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = null;
  private EbmlParser mEBMLParser = null;
  private MediaCodec mCodec;

  /**
   * Looks up a decoder in the regular codec list; the answer is only logged by start, which
   * configures the codec either way.
   */
  private static boolean canDecode(MediaFormat format) {
    if (sMCL.findDecoderForFormat(format) == null) {
      EasyLog.debug(TAG, "no decoder for " + format);
      return false;
    }
    return true;
  }

  @TargetApi(23)
  private AudioDeviceInfo getAudioDevice() {
    AudioManager am =
        (AudioManager) MirrorService.getInstance().getSystemService(Context.AUDIO_SERVICE);
    if (am != null) {
      for (AudioDeviceInfo info : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
        if (info.getType() == AudioDeviceInfo.TYPE_TELEPHONY) {
          return info;
        }
      }
    }
    return null;
  }

  @Override
  public void channelActive(ChannelHandlerContext ctx) throws Exception {
    super.channelActive(ctx);
    EasyLog.debug(TAG, "channelActive autoCloseOutputStream ==>  " + autoCloseOutputStream);
  }

  @Override
  public void channelInactive(ChannelHandlerContext ctx) throws Exception {
    super.channelInactive(ctx);
  }

  /**
   * Closes both pipe streams, then stops the codec, flushes the track and cancels the parser task.
   * Each reference is nulled, so a repeated call does nothing more and start can call it first.
   */
  private void release() {
    try {
      if (autoCloseInputStream != null) {
        autoCloseInputStream.close();
        autoCloseInputStream = null;
      }
    } catch (Exception e) {
      EasyLog.error(TAG, "close input stream error", e);
    }
    try {
      if (autoCloseOutputStream != null) {
        autoCloseOutputStream.close();
        autoCloseOutputStream = null;
      }
    } catch (IOException e) {
      EasyLog.error(TAG, "close output stream error", e);
    }
    if (mCodec != null) {
      mCodec.stop();
      mCodec.release();
      mCodec = null;
    }
    if (mAudiTrack != null) {
      mAudiTrack.flush();
      mAudiTrack.release();
      mAudiTrack = null;
    }
    if (mParserFuture != null) {
      mParserFuture.cancel(true);
      mParserFuture = null;
    }
  }

  @SuppressLint("SecDev_Perf_05")
  @TargetApi(23)
  private void start() throws IOException {
    // Tears down anything left from an earlier start on this controller before building new
    // objects.
    release();
    int sampleRate = 48000;
    int sampleChannelFormat = AudioFormat.CHANNEL_OUT_MONO;
    int pcmFormat = AudioFormat.ENCODING_PCM_16BIT;
    // The minimum buffer size is also used as the track's buffer size.
    int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, sampleChannelFormat, pcmFormat);
    // Codec-specific data passed to the decoder as csd-0, csd-1 and csd-2 below.
    byte[] csd0Buffer =
        new byte[] {
            'O', 'p', 'u', 's', 'H', 'e', 'a', 'd',
            1, 1, 0, 0, (byte) 0x80, (byte) 0xbb, 0, 0, 0, 0, 0
        };
    byte[] csd1Buffer = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    byte[] csd2Buffer = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    // Hardware type 2 builds the track with an in-call-music flag and prefers a telephony output;
    // every other type uses the legacy STREAM_MUSIC constructor.
    if (SystemProperties.getHardWare() == 2) {
      // fallback values used when the hidden FLAG_INCALL_MUSIC field cannot be read
      int inCallMusicFlag = 0x4000;
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
        inCallMusicFlag = 0x2000;
      }
      try {
        // Reads the public static field reflectively, hence getInt(null); on any failure the
        // fallback value chosen above is kept.
        Field inCallMusicField = AudioAttributes.class.getField("FLAG_INCALL_MUSIC");
        int tFlag = inCallMusicField.getInt(null);
        inCallMusicFlag = tFlag;
      } catch (Exception e) {
        EasyLog.error(TAG, "get FLAG_INCALL_MUSIC fail. Maybe Source voice not be ok.");
      }
      mAudiTrack = new AudioTrack.Builder()
          .setAudioAttributes(
              new AudioAttributes.Builder()
                  .setFlags(inCallMusicFlag).setUsage(AudioAttributes.USAGE_MEDIA).build())
          .setBufferSizeInBytes(minBufferSize)
          .setAudioFormat(new AudioFormat.Builder().setChannelMask(sampleChannelFormat)
              .setEncoding(pcmFormat).setSampleRate(sampleRate).build()).build();
      mAudiTrack.setPreferredDevice(getAudioDevice());
    } else {
      mAudiTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, sampleChannelFormat,
          pcmFormat, minBufferSize,
          AudioTrack.MODE_STREAM);
    }
    mAudiTrack.play();
    mCodec = MediaCodec.createDecoderByType("audio/opus");
    MediaFormat format = new MediaFormat();
    format.setString(MediaFormat.KEY_MIME, "audio/opus");
    format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
    format.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
    format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
    format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0Buffer));
    format.setByteBuffer("csd-1", ByteBuffer.wrap(csd1Buffer));
    format.setByteBuffer("csd-2", ByteBuffer.wrap(csd2Buffer));
    boolean canDecode = canDecode(format);
    EasyLog.debug(TAG, " canDecode =" + canDecode);
    // No surface, no crypto and flags 0, so the codec is configured as a decoder.
    mCodec.configure(format, null, null, 0);
    // createPipe returns the read end at index 0 and the write end at index 1.
    ParcelFileDescriptor[] inputPfd = ParcelFileDescriptor.createPipe();
    autoCloseOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(inputPfd[1]);
    autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(inputPfd[0]);
    mEBMLParser = new EbmlParser(autoCloseInputStream, mCodec);
    mEBMLParser.setListener(new EbmlParser.ChunkListener() {
      @Override
      public void chuck(byte[] buffer) {
        EasyLog.debug(TAG, "audio track write: " + buffer.length);
        // write returns the number of bytes written or a negative error code; on an error the
        // chunk is only logged, not retried.
        int count = mAudiTrack.write(buffer, 0, buffer.length);
        if (count < 0) {
          EasyLog.debug(TAG, "writeResult error ==>  " + count);
        }
      }
    });
    // The codec is started before the parser task is posted, so it is already running when parsing
    // begins.
    mCodec.start();
    if (mParserFuture != null) {
      mParserFuture.cancel(true);
    }
    // Any exception from parse is logged and ends the task; nothing restarts it.
    mParserFuture = ThreadPoolUtils.postOnBackgroundThread(() -> {
      try {
        mEBMLParser.parse();
      } catch (Exception e) {
        EasyLog.error(TAG, "parse error", e);
      }
    });
  }

  @Override
  public void process(ChannelHandlerContext ctx, Routed routed, Object content) throws IOException {
    FullHttpRequest request = (FullHttpRequest) routed.request();
    EasyLog.debug(TAG, "GET /screen request ==>  " + request.toString());
    for (MediaCodecInfo info : sMCL.getCodecInfos()) {
      EasyLog.debug(TAG, "GET /screen request ==>  " + request.toString());
    }
    // start runs before the WebSocket handlers are added, so the pipe exists before the first
    // frame can arrive.
    start();
    ctx.pipeline().addLast(
            new WebSocketServerProtocolHandler(
                "/mirror/mic",
                "v1.hc.cast.example",
                true))
            .addLast(new ImplMicController());
    // Retained because the inherited handler releases the routed message after process returns.
    request.retain();
    ctx.fireChannelRead(request);
  }

  public class ImplMicController extends SimpleChannelInboundHandler<BinaryWebSocketFrame> {
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
      EasyLog.error(TAG, "channelInactive");
      AudioManager audioManager =
          (AudioManager) MirrorService.getInstance().getSystemService(Context.AUDIO_SERVICE);
      if (audioManager != null) {
        // 关闭麦克风静音模式
        audioManager.setMicrophoneMute(false);
        // 取消恢复极简通话模式系统设置
        audioManager.setParameters("listen_jovi_call=true");
        audioManager.setParameters("jovi_pickup=false");
        EasyLog.debug(TAG, "channelInactive: reset mute");
      }
      // Calls the outer instance's release, since this inner class has no release of its own.
      MicController.this.release();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame msg)
        throws IOException {
      ByteBuf content = msg.content();
      // Copies exactly the readable bytes; the frame itself is released by
      // SimpleChannelInboundHandler after this method returns.
      byte[] bytes = new byte[content.readableBytes()];
      content.readBytes(bytes);
      // A write to a full pipe blocks until the parser reads, so the parser's pace throttles this
      // handler.
      autoCloseOutputStream.write(bytes);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
      EasyLog.error(TAG, "exceptionCaught", cause);
      // Closing the channel triggers channelInactive above, which resets the audio settings and
      // releases the playback chain.
      ctx.close();
    }
  }
}
