/*
 * Converts media beans into item entries that each hold one Res resource. createMediaItem
 * dispatches on the bean's media type code to the audio, image or video builder. Every builder
 * follows the same steps: derive an item id, split the MIME type with a fallback, build the Res
 * whose value is rootId plus that id, rewrite the fourth field of its protocol info, then wrap
 * everything in the matching item type. No state is kept between calls.
 */
package app.playback;

import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.bean.VideoBean;
import com.vivo.upnpserver.utils.Logger2;

import org.jupnp.model.types.InvalidValueException;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.util.MimeType;

import app.device.BaseMediaItem;
import app.device.ImageItem;
import app.device.MusicTrack;
import app.device.VideoItem;
import app.media.TimeFormatUtils;

/**
 * 
 * 这个类是内部静态工具类,用于把媒体数据转换成推送用的条目
 * 
 */
public class MediaPushNodeUtils {

	/**
	 * 创建音频类的元数据
	 */
	public static BaseMediaItem createAudioItem2(String rootId, AudioBean bean) {

		// A null bean yields null instead of an item, and createMediaItem passes that null on to
		// its caller.
		if (bean == null) {
			// 如果bean原数据的的对象为空
			return null;
		}

		// The id prefix differs per media kind, so audio, image and video beans with the same
		// numeric id still get distinct item ids and resource values.
		final String itemId = "push-audio-item-" + bean.getId();
		final String title = bean.getDiaplayName();
		final String uri = bean.getPath();
		final String artist = bean.getArtist();
		String mime = bean.getMimeType();
		final long fileSize = bean.getSize();
		final long duration = bean.getDuration();

		if ((mime == null) || (mime.indexOf('/') == -1)) {
			mime = "audio/*";
		}
		final String contentType = mime.substring(0, mime.indexOf('/'));
		final String contentTypeSubType = mime.substring(mime.indexOf('/') + 1);
		final MimeType c_Type = new MimeType(contentType,
				contentTypeSubType);

		// The resource value is the plain concatenation of rootId and itemId, so rootId must
		// already end with any separator the caller needs; rootId r/ and id 7 give
		// r/push-audio-item-7.
		final Res res1 = new Res(c_Type, fileSize, rootId + itemId);

		String protocolInfoStr = null;
		// Update the DLNA_ORG.OP tag in the protocol info.
		if ((protocolInfoStr = res1.getProtocolInfo().toString()) != null) {
			// The protocol info string must split into exactly four colon-separated fields. The
			// first three are kept and the fourth is replaced, so http-get:*:audio/mpeg:* becomes
			// http-get:*:audio/mpeg:DLNA.ORG_OP=01. A MIME type containing a colon yields more
			// fields and throws the unchecked InvalidValueException.
			final String[] protocolInfoArray = protocolInfoStr.split(":");
			if (protocolInfoArray.length != 4) {
				throw new InvalidValueException(" can not parse ProtocolInfo string : " + protocolInfoStr);
			}
			final String protocolInfoReplace = protocolInfoArray[0] + ":"
					+ protocolInfoArray[1] + ":" + protocolInfoArray[2]
					+ ":DLNA.ORG_OP=01";
			res1.setProtocolInfo(new ProtocolInfo(protocolInfoReplace));
		}

		// Assign essential data fields.
		res1.setDuration(TimeFormatUtils.formatMillis(duration));

		// The artist is passed twice, once as a plain string and once as a PersonWithRole tagged
		// Performer. The second argument is the fixed string -1.
		final MusicTrack audioItem2 = new MusicTrack(itemId, "-1", title,
				artist, "unkown", new PersonWithRole(artist, "Performer"), uri,
				res1);
		return audioItem2;
	}

	/**
	 * 创建图片类的元数据
	 */
	public static BaseMediaItem createImageItem2(String rootId, ImageBean bean) {

		if (bean == null) {
			return null;
		}

		final String itemId = "push-image-item-" + bean.getId();
		final String title = bean.getDiaplayName();
		final String uri = bean.getPath();
		String mime = bean.getMimeType();
		final long fileSize = bean.getSize();

		if ((mime == null) || (mime.indexOf('/') == -1)) {
			mime = "image/*";
		}

		final String contentType = mime.substring(0, mime.indexOf('/'));
		final String contentTypeSubType = mime.substring(mime.indexOf('/') + 1);
		final MimeType c_Type = new MimeType(contentType,
				contentTypeSubType);

		final Res res1 = new Res(c_Type, fileSize, rootId + itemId);

		String protocolInfoStr = null;
		// Update the DLNA_ORG.OP tag in the protocol info.
		if ((protocolInfoStr = res1.getProtocolInfo().toString()) != null) {

			final String[] protocolInfoArray = protocolInfoStr.split(":");
			if (protocolInfoArray.length != 4) {
				throw new InvalidValueException(" can not parse ProtocolInfo string : " + protocolInfoStr);
			}

			final String protocolInfoReplace = protocolInfoArray[0] + ":"
					+ protocolInfoArray[1] + ":" + protocolInfoArray[2]
					+ ":DLNA.ORG_OP=01";
			res1.setProtocolInfo(new ProtocolInfo(protocolInfoReplace));
		}

		final ImageItem imageItem2 = new ImageItem(itemId, "-1", title,
				"unkown", uri, res1);

		return imageItem2;

	}

	/**
	 * 用于区分不同类型的媒体
	 */
	public static BaseMediaItem createMediaItem(String rootId,
			MediaBaseBean pBean) {

		if (pBean == null) {
			return null;
		}

		BaseMediaItem item = null;
		final int type = pBean.getMediaType();
		// Type code 0 builds a video item, 1 an audio item and 2 an image item; any other code
		// returns null. Each cast relies on the code matching the bean's real subclass and throws
		// ClassCastException otherwise.
		switch (type) {
		case 0:
			Logger2.info("MediaPushNodeUtils", "createVideoItem() :   MEDIA_VIDEO ");
			item = createVideoItem2(rootId, (VideoBean) pBean);
			break;
		case 1:
			Logger2.info("MediaPushNodeUtils", "createAudioItem() : MEDIA_AUDIO");
			item = createAudioItem2(rootId, (AudioBean) pBean);
			break;
		case 2:
			Logger2.info("MediaPushNodeUtils", "createImageItem() : MEDIA_IMAGE");
			item = createImageItem2(rootId, (ImageBean) pBean);
			break;
		default:
			break;
		}
		return item;
	}

	/**
	 * 创建视频类的元数据
	 */
	public static VideoItem createVideoItem2(String rootId, VideoBean bean) {

		if (bean == null) {
			return null;
		}
		final String itemId = "push-video-item-" + bean.getId();
		final String title = bean.getDiaplayName();
		final String uri = bean.getPath();
		final String artist = bean.getArtist();
		String mime = bean.getMimeType();
		final long fileSize = bean.getSize();
		final long duration = bean.getDuration();
		final String resolution = bean.getResolution();

		if ((mime == null) || (mime.indexOf('/') == -1)) {
			mime = "video/*";
		}

		final String contentType = mime.substring(0, mime.indexOf('/'));
		final String contentTypeSubType = mime.substring(mime.indexOf('/') + 1);
		final MimeType c_Type = new MimeType(contentType,
				contentTypeSubType);

		final Res res1 = new Res(c_Type, fileSize, rootId + itemId);

		String protocolInfoStr = null;
		// Update the DLNA_ORG.OP tag in the protocol info.
		if ((protocolInfoStr = res1.getProtocolInfo().toString()) != null) {
			final String[] protocolInfoArray = protocolInfoStr.split(":");
			if (protocolInfoArray.length != 4) {
				throw new InvalidValueException(" can not parse ProtocolInfo string : " + protocolInfoStr);
			}
			final String protocolInfoReplace = protocolInfoArray[0] + ":"
					+ protocolInfoArray[1] + ":" + protocolInfoArray[2]
					+ ":DLNA.ORG_OP=01";
			res1.setProtocolInfo(new ProtocolInfo(protocolInfoReplace));
		}

		// Assign essential data fields.
		res1.setDuration(TimeFormatUtils.formatMillis(duration));
		// Only video items also carry the bean's resolution string, which is set unchanged.
		res1.setResolution(resolution);

		final VideoItem videoItem2 = new VideoItem(itemId, "-1", title, artist,
				uri, res1);
		return videoItem2;
	}

}
