/*
 * Zips a directory tree into one archive and unpacks such an archive into a directory, moving file
 * bytes through an 8 KB buffer. Entry names start with the zipped folder's own name, so unzipping
 * into that folder's parent recreates it in place.
 */
package org.veldevia.yslf.billlist.tools.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

//压缩与解压(记事备份与恢复)
public class ZipTool {

  private static final int BUFFER_SIZE = 8192;

  // 压缩目录, 条目以目录自身的名字开头(如 note/a/1.note), 空目录也保留
  public static void zipFile(String srcDir, String zipPath) throws Exception {
    File src = new File(srcDir);
    File zip = new File(zipPath);
    // Missing parent folders of the archive are created; an existing archive file is overwritten.
    zip.getParentFile().mkdirs();
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
    try {
      addEntry(out, src, src.getName());
    } finally {
      out.close();
    }
  }

  private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
    if (file.isDirectory()) {
      // The trailing slash marks a directory entry, which keeps empty folders and lets unzipFile
      // recreate them with mkdirs.
      out.putNextEntry(new ZipEntry(name + "/"));
      out.closeEntry();
      File[] files = file.listFiles();
      if (files == null) return;
      // Sorted children make the entry order repeatable.
      Arrays.sort(files);
      for (File f : files) {
        addEntry(out, f, name + "/" + f.getName());
      }
      return;
    }
    out.putNextEntry(new ZipEntry(name));
    InputStream in = new FileInputStream(file);
    try {
      copy(in, out);
    } finally {
      in.close();
    }
    out.closeEntry();
  }

  // 解压到目标目录, 已有同名文件被覆盖
  public static void unzipFile(String zipPath, String destDir) throws Exception {
    File dest = new File(destDir);
    ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
    try {
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        // Entry names resolve under dest, so note/a/1.note unzipped into /x lands at
        // /x/note/a/1.note.
        File file = new File(dest, entry.getName());
        if (entry.isDirectory()) {
          file.mkdirs();
        } else {
          file.getParentFile().mkdirs();
          OutputStream out = new FileOutputStream(file);
          try {
            // copy stops at the end of the current entry, because ZipInputStream returns -1 there
            // rather than at the end of the archive.
            copy(in, out);
          } finally {
            out.close();
          }
        }
        in.closeEntry();
      }
    } finally {
      in.close();
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[BUFFER_SIZE];
    int len;
    while ((len = in.read(buf)) != -1) {
      out.write(buf, 0, len);
    }
  }
}
