/*
 * Keeps up to five Persistable records, ids 1 to 5, in one RMS record store that the constructor
 * opens or creates. saveRecord serialises data through writeTo and overwrites one id. loadRecord
 * finds an id and reads it into the single record object given at construction, then returns that
 * same object, so each load replaces the previous result. Failures print and then either return
 * null or skip the save.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RmsStorage
{
  //定义私有变量
  private RecordStore store = null;
  private Persistable record;

  /**
   * On a null argument or a failed open, store stays null, so later calls fail inside their catch
   * blocks.
   * saveRecord, which has no catch for that, returns at once instead.
   */
  public RmsStorage(String rmsName, Persistable emptyRecord)
  {
    if (rmsName == null) {
      System.out.println("rmsName is null"); return; }
    if (emptyRecord == null) {
      System.out.println("record is null"); return; }
    try
    {
      //存储空记录对象
      record = emptyRecord;
      store = RecordStore.openRecordStore(rmsName, true);
    }
    catch (RecordStoreFullException e)
    {
      e.printStackTrace();
    }
    catch (RecordStoreNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
  }

  public final void saveRecord(Persistable data, int recordId)
  {
    // Ids outside 1..5 or null data print a message and save nothing.
    if ((recordId < 1 || recordId > 5) || data == null) {
      System.out.println("参数设置失败");
      return;
    }
    if (store == null) {
      return;
    }
    //保存数据
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try
    {
      data.writeTo(dos);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    byte[] saveData = baos.toByteArray();
    try
    {
      //设置记录数据
      int recordCount = store.getNumRecords();
      // In a new, empty store, adding five one-byte placeholders creates ids 1 to 5, so setRecord
      // has a record to overwrite.
      if (recordCount == 0) {
        byte[] defaultBytes = new byte[1];
        defaultBytes[0] = 0;
        for (int i = 0; i < 5; i++) {
          store.addRecord(defaultBytes, 0, defaultBytes.length);
        }
      }
      // An id that does not exist makes setRecord throw a RecordStoreException, which the last
      // catch prints.
      store.setRecord(recordId, saveData, 0, saveData.length);
    }
    catch (RecordStoreNotOpenException e)
    {
      e.printStackTrace();
    }
    catch (RecordStoreFullException e)
    {
      e.printStackTrace();
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
  }

  public final Persistable loadRecord(int recordId)
  {
    // If the store never opened, the null store throws inside the try; the catch prints it and
    // null is returned.
    if (recordId < 1 || recordId > 5) {
      System.out.println("参数不合格");
      return null;
    }
    try
    {
      //加载记录
      RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
      return findRecord(enumeration, recordId);
    }
    catch (Exception e)
    {
      System.out.println(e); e.printStackTrace();
    }
    return null;
  }

  //读出数据
  private Persistable findRecord(RecordEnumeration enumeration, int recordId)
  {
    try
    {
      while (enumeration.hasNextElement()) {
        int currentRecordId = enumeration.nextRecordId();
        if (currentRecordId == recordId)
        {
          byte[] data = store.getRecord(currentRecordId);
          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream dis = new DataInputStream(bais);
          try
          {
            // The shared record is filled in place and returned. On EOFException the loop moves on
            // and the method ends up returning null.
            record.readFrom(dis);
            return record;
          }
          catch (EOFException e)
          {
            System.out.println(e); e.printStackTrace();
          }
        }
      }
      return null;
    }
    catch (RecordStoreException e)
    {
      System.out.println(e); e.printStackTrace();
      return null;
    }
    catch (IOException e)
    {
      System.out.println(e); e.printStackTrace(); }
    return null;
  }
}
