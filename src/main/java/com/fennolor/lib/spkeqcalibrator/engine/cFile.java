/*
 * Opens a file read-only and compares it byte by byte with another cFile for equality.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class cFile {
  
  RandomAccessFile file;
  public cFile(String filename) {
    try {
      // If opening fails the stack trace is printed and file stays null.
      file = new RandomAccessFile(filename,"r");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }
  
  public long Length() {
    long l =0;
    try {
    l = file.length();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return l;
  }
  
  public void Rewind() {
    try {
    file.seek(0);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Lengths are compared first; equal lengths are then read from the start of both files, which
   * leaves both read positions moved.
   */
  public boolean isEqual(cFile o) {
    long len = Length();
    if(len==o.Length()) {
      Rewind();
      o.Rewind();
      while(len-->0) {
        try {
          if(file.readByte()!=o.file.readByte()) return false;
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
      }
    } else {
      return false;
    }
    return true;
  }

}
