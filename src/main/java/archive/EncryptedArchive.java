/*
 * Opens a book archive and, when the file starts with a three-byte marker, first decrypts it in
 * place so that it can be read as a plain zip. The constructor detects the marker, rewrites the
 * file and opens it as a ZipArchive stored in zipFile. listSupportedEntries and extractFirstEntry
 * then read through that shared zipFile, and close releases it.
 */
package archive;

import ziplib.ArchiveEntry;
import ziplib.ZipArchive;

import android.text.TextUtils;

import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.core.business.CDConfigs;
import com.tormelin.ereader3.en.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;

public class EncryptedArchive {
	
	/**
	 * 文件加密时的头标志
	 */
	public static String magicHeader = "444553";
	
    public String filePath;

    public ZipArchive zipFile;
	
	public EncryptedArchive(String path) {
        filePath = path;
        zipFile = null;
        
        FileInputStream input = null;
		
        try {
        	// 检查压缩包是否已加密，如果已加密，需要先解密
        	input = new FileInputStream(path);
            byte[] header = new byte[3];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
			input.read(header, 0, 3);
            
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two uppercase hex digits, zero-padded: the byte 0x0A gives "0A",
            // so the bytes 0x0A 0x1F 0xFF give "0A1FFF".
            for (int i = 0; i < 3; i++) {
                int k = header[i] & 0xFF;
                String hex = Integer.toHexString(k).toUpperCase();
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }

            String encryptedHeader = sb.toString();

            if (!TextUtils.isEmpty(encryptedHeader) &&
            		encryptedHeader.equalsIgnoreCase(magicHeader)) {
            	// 需要将文件解密
                byte[] buf = new byte[1024];
                int length;
				// The stream has already consumed the three marker bytes, so only the bytes after
				// the marker are collected and decrypted.
				while ((length = input.read(buf)) != -1) {
                    bos.write(buf, 0, length);
                }
                
                // 解密
                ContentDecryptor decryptor = new ContentDecryptor("YOUR_KEY");
                byte[] encryptData = bos.toByteArray();
                byte[] decryptData = decryptor.decrypt(encryptData);
                
                // 保存解密后的内容为zip压缩包
                String zipFilePath = path + ".zip";
                FileOutputStream output = new FileOutputStream(zipFilePath);
                try {
                    output.write(decryptData);
                } finally {
                    output.close();
                }
                
                // 删除原有加密压缩包
            	File file = new File(path);
                if(file.exists()) {
                	file.delete();
                }
                
                // 用解密后的压缩包替换原压缩包
                file = new File(zipFilePath);
                if(file.exists()) {
                	file.renameTo(new File(path));
                }
            	
                // The charset passed to ZipArchive depends on the language setting: gbk when the
                // app runs in Chinese, otherwise utf-8.
                if (CDConfigs.INSTANCE.isChineseLanguage()) {
                    zipFile = new ZipArchive(path, "gbk");
                } else {
                    zipFile = new ZipArchive(path, "utf-8");
                }
            } else {
            	// 压缩包没有加密，直接读取
            	if (CDConfigs.INSTANCE.isChineseLanguage()) {
                    zipFile = new ZipArchive(filePath, "gbk");
                } else {
                    zipFile = new ZipArchive(filePath, "utf-8");
                }
            }
        } catch (Exception e) {
            // Any failure is swallowed after closing an opened archive, so callers detect failure
            // through a null zipFile.
            try {
                if (zipFile != null)
                    zipFile.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
		} finally {
            // The input stream is closed on every path, including after a failure.
            if(input != null) {
            	try {
            		input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}
	}

	/**
	 * Only the entry name is lowercased, so extensions must be given in lowercase: "Book.TXT"
	 * matches "txt". A null or empty name, or an empty extension array, returns false.
	 */
	public final boolean isSupportedName(String entryName, String[] extNames) {
        if (entryName != null && !TextUtils.isEmpty(entryName) && extNames != null && extNames.length != 0) {
            for (String ext : extNames) {
                if (entryName.toLowerCase().endsWith(ext)) return true;
            }
        }
        return false;
    }

    public ArrayList<String> listSupportedEntries() {
        ArrayList<String> rst = new ArrayList<String>();
        try {
        	if(zipFile != null) {
	            Enumeration<? extends ArchiveEntry> en = zipFile.entries();
	            while (en.hasMoreElements()) {
	                ArchiveEntry entry = (ArchiveEntry) en.nextElement();
	                String name = entry.getName();
	
	                // The extension list is read from app resources once for each entry.
	                String[] exts = CDApplication.Companion.getCONTEXT().getResources().getStringArray(R.array.file_extension_text);
	                if (isSupportedName(name, exts))
	                    rst.add(name);
	            }
        	}
        } catch (java.lang.Exception ex) {
            // null signals an error, while an empty list means no archive was opened or no entry
            // matched.
            return null;
        }
        return rst;
    }
    
    /**
     * toFolderPath is used as the output file path. The first entry's bytes are copied there and
     * the source archive is deleted. The method returns toFolderPath, or null on any error,
     * including a null zipFile or an archive with no entries.
     */
    public String extractFirstEntry(String toFolderPath, boolean writeProgress) {
        InputStream in = null;
        FileOutputStream osOut = null;
        try {
        	Enumeration<? extends ArchiveEntry> en = zipFile.entries();
        	ArchiveEntry zipEntry = en.nextElement();
	        in = zipFile.getInputStream(zipEntry);
	
	        File outFile = new File(toFolderPath);
	        File parentFile = outFile.getParentFile();
	        // Parent folders are created only when the output file does not yet exist.
	        if (!outFile.exists())
	            parentFile.mkdirs();
	
	        if (writeProgress)
	            ExtractionProgress.prepare(toFolderPath);
	
	        osOut = new FileOutputStream(toFolderPath);
	        byte[] buf = new byte[1024];
	        int len;
	        int nBytesReadTotal = 0;
	        while ((len = in.read(buf)) != -1) {
	            if (writeProgress)
	                ExtractionProgress.report(zipEntry.getSize(), buf, 0, len, nBytesReadTotal);
	            nBytesReadTotal += len;
	            osOut.write(buf, 0, len);
	        }
	        osOut.flush();
	        osOut.close();
	        in.close();
	        
	        // 解压完成后删除原压缩包
	        File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            
	        return toFolderPath;
        } catch (java.lang.Exception ex) {
            return null;
        } finally {
            // On success the streams are already closed, and these calls close them again.
            try {
                if (osOut != null)
                    osOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * zipFile may be null if the constructor failed, which is why it is checked first.
	 */
	public void close() throws IOException {
        if (zipFile != null)
            zipFile.close();
    }
}
