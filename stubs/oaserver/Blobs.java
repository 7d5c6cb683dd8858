/** 替身服务器的一部分: 生成的图片和安装包 (part of the stand-in company OA server) */
package oaserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * 替身服务器用的文件内容: 服务器自己拥有的图片 (头像、菜单图标、登录背景、种子动态的图片) 按颜色生成,
 * 上传图片的缩略图, 以及升级用的安装包. (Part of the stand-in for the company OA server.)
 */
final class Blobs {

	/** 一个文件: 类型和字节 */
	static final class Blob {
		final String type;
		final byte[] data;

		Blob(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private Blobs() {
	}

	/** 纯色 PNG, color 形如 "#3b7dd8" */
	static Blob png(String color, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return new Blob("image/png", encode(image));
	}

	/** 缩略图 (宽度不超过 maxWidth); 读不出的图片或本来就小的图片返回 null */
	static Blob thumbnail(byte[] data, int maxWidth) {
		BufferedImage source;
		try {
			source = ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException | RuntimeException e) {
			return null;
		}
		if (source == null || source.getWidth() <= maxWidth) {
			return null;
		}
		int height = Math.max(1, source.getHeight() * maxWidth / source.getWidth());
		BufferedImage small = new BufferedImage(maxWidth, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, maxWidth, height, null);
		g.dispose();
		return new Blob("image/png", encode(small));
	}

	/** 按文件头判断图片类型 */
	static String imageType(byte[] d, String declared) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return "image/gif";
		}
		return declared == null || declared.isEmpty() ? "application/octet-stream" : declared;
	}

	/** 新版本安装包: 一个 zip (apk 的格式), 带说明和一段填充数据, 让下载进度看得见 */
	static Blob apk(String version) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("移动办公 " + version + " (替身服务器生成的安装包)\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("assets/filler.bin"));
			byte[] filler = new byte[256 * 1024];
			new Random(version.hashCode()).nextBytes(filler);
			zip.write(filler);
			zip.closeEntry();
			zip.close();
			return new Blob("application/vnd.android.package-archive", bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] encode(BufferedImage image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
