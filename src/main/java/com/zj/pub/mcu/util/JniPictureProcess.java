package com.zj.pub.mcu.util;

/**
 * Builds the header of a 24-bit BMP file of the given size, which the player puts in front of each
 * raw frame so that BitmapFactory can decode it.
 */
public class JniPictureProcess {

	public static final int HEADER_SIZE = 54;

	private int width;
	private int height;

	public JniPictureProcess(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/* 54字节BMP文件头：14字节文件头 + 40字节信息头，像素数据从第54字节开始 */
	public byte[] AddBitmapHeader() {
		// Pixel rows are counted as 3 bytes a pixel with no padding to a multiple of 4. For
		// example, 320x240 gives 230400 bytes, and a file size of 230454.
		int imageSize = width * height * 3;
		byte[] header = new byte[HEADER_SIZE];
		header[0] = 'B';
		header[1] = 'M';
		putInt(header, 2, HEADER_SIZE + imageSize);
		putInt(header, 10, HEADER_SIZE);
		putInt(header, 14, 40);
		putInt(header, 18, width);
		// A positive height marks the rows as stored bottom-up.
		putInt(header, 22, height);
		// One colour plane and 24 bits a pixel. Bytes 30 to 33 stay zero, which means no
		// compression.
		header[26] = 1;
		header[28] = 24;
		putInt(header, 34, imageSize);
		return header;
	}

	/* 小端写入4字节整数 */
	private static void putInt(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

}
