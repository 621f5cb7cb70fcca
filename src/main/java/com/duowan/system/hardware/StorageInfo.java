package com.duowan.system.hardware;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * 存储应该分三大类：
 * 
 * 第一类是系统分区：包括系统、应用程序等分区，也就是广义上的所谓内存。
 * 
 * 第二类是内部存储空间：是手机自用内存，用来储存非程序和非应用数据，如拍照、录像、录音、GPS等等，是用户自己能直接使用
 * 的。这个“内部存储空间”，分为“系统内存”和“机身内存”两个部分。也是广义上的所谓内存。
 * 
 * 第三类是外部存储空间：是SDCARD存储卡，是区别于其他两类内存的完全独立的一个存储装置，用户自己能直接使用。
 * 
 */
public class StorageInfo {
	/**
	 * 获取系统分区总大小
	 * 
	 * @param context
	 * 
	 * @return long 单位byte
	 */
	public static long getSystemPartitionTotalSize(Context context) {
		// 取得系统分区路径
		File path = Environment.getRootDirectory();
		// StatFs reports on the whole file system that holds this path, not on the directory
		// alone.
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 获取所有数据块数
		long totalBlocks = stat.getBlockCount();
		// Both factors are long, so large partitions do not wrap. For example, 1,000,000 blocks of
		// 4096 bytes is 4,096,000,000 bytes, which is past the int range.
		return totalBlocks * blockSize;
	}

	/**
	 * 获取系统分区可用大小
	 * 
	 * @param context
	 * 
	 * @return long 单位byte
	 */
	public static long getSystemPartitionAvailableSize(Context context) {
		// 取得系统分区路径
		File path = Environment.getRootDirectory();
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 空闲的数据块的数量
		long availableBlocks = stat.getAvailableBlocks();
		// Available blocks are those usable by applications. This can be fewer than the free
		// blocks, so total minus available is not the exact amount in use.
		return availableBlocks * blockSize;
	}

	/**
	 * 获取内存分区总大小，包括系统内存和机身内存
	 * 
	 * @param context
	 * 
	 * @return long 单位byte
	 */
	public static long getInnerPartitionTotalSize(Context context) {
		// 取得数据分区路径
		File path = Environment.getDataDirectory();
		// The data directory sits on the partition holding installed app data.
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 获取所有数据块数
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取内存分区可用大小，包括系统内存和机身内存
	 * 
	 * @param context
	 * 
	 * @return long 单位byte
	 */
	public static long getInnerPartitionAvailableSize(Context context) {
		// 取得数据分区路径
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 空闲的数据块的数量
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 获取外部存储空间总大小，即SDCARD卡，SDCARD不在位时返回-1
	 * 
	 * @param context
	 * 
	 * @return long 单位byte
	 */
	public static long getExternalPartitionTotalSize(Context context) {
		// A return of -1 separates "no card" from a card with 0 bytes, so callers must test for it
		// before doing arithmetic. isSdcardMounted also reports false when its reflection setup
		// fails, which gives -1 here too.
		// 判断SDCARD是否在位
		if (StorageManager.isSdcardMounted(context) == false) {
			// 如果SDCARD不在位
			return -1;
		}

		// 取得SD卡文件路径
		File path = android.os.Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 获取所有数据块数
		long totalBlocks = stat.getBlockCount();
		// 返回SD卡大小
		return totalBlocks * blockSize;
	}

	/**
	 * 获取外部存储空间可用大小，即SDCARD卡，SDCARD不在位时返回-1
	 * 
	 * @param context
	 * 
	 * @return long 单位byte
	 */
	public static long getExternalPartitionAvailableSize(Context context) {
		// As with the total size, -1 means the card is absent or its state could not be read.
		// 判断SDCARD是否在位
		if (StorageManager.isSdcardMounted(context) == false) {
			// 如果SDCARD不在位
			return -1;
		}

		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 空闲的数据块的数量
		long availableBlocks = stat.getAvailableBlocks();
		// 返回SD卡空闲大小
		return availableBlocks * blockSize;
	}

	/**
	 * 获取手机缓存大小
	 * 
	 * @param context
	 * 
	 * @return long 单位byte
	 */
	public static long getCachePartitionTotalSize(Context context) {
		// 取得缓存分区路径
		File path = Environment.getDownloadCacheDirectory();
		// The download cache directory sits on the cache partition, so this measures that
		// partition as a whole.
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 获取所有数据块数
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取手机缓存可用大小
	 * 
	 * @param context
	 * 
	 * @return long 单位byte
	 */
	public static long getCachePartitionAvailableSize(Context context) {
		// 取得缓存分区路径
		File path = Environment.getDownloadCacheDirectory();
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 空闲的数据块的数量
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 获取指定路径所在空间的总大小，路径为空时返回-1
	 * 
	 * @param filePath
	 *            文件的绝对路径,确保是/xxx/yyy/格式，如/data/data/包名/files/
	 * 
	 * @return long 单位byte
	 */
	public static long getSpecPartitionTotalSize(String filePath) {
		// TextUtils.isEmpty treats null and "" alike, and both give -1.
		if (TextUtils.isEmpty(filePath)) {
			return -1;
		}

		// Any path on the target file system gives the same figures, because StatFs measures the
		// mount that contains it.
		StatFs stat = new StatFs(filePath);
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 获取所有数据块数
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取指定路径所在空间的可用大小，路径为空时返回-1
	 * 
	 * @param filePath
	 *            文件的绝对路径,确保是/xxx/yyy/格式，如/data/data/包名/files/
	 * 
	 * @return long 单位byte
	 */
	public static long getSpecPartitionAvailableSize(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return -1;
		}

		StatFs stat = new StatFs(filePath);
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 空闲的数据块的数量
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
}
