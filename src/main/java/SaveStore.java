/*
 * Keeps game progress in one RMS record store. Record 1 holds a one-byte play count, and record
 * levelID+2 holds a level's data: 20 ints of scores, then 20 star flags, then 20 pass flags, 120
 * bytes in all. Each method that reads or writes a record opens the store into the shared
 * recordStore field, works on it and closes it again. Byte conversion goes through shared stream
 * fields that openInput and openOutput reset, so calls must not overlap. initTimes must have
 * created record 1 before getTimes or saveTimes use it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class SaveStore{
	
	private RecordStore recordStore;
	private String storeName = "elceHitDiamond";
	
	private ByteArrayInputStream inputStream;
	private DataInputStream dataInput;
	private ByteArrayOutputStream outputBuffer;
	private DataOutputStream dataOutput;
	
	/**
	 * The store must be closed before deletion. The methods here close it at the end of their try
	 * blocks, or in a finally where a missing level record can make the block fail. The play count
	 * is written back as record 1, so levels start again at record 2.
	 */
	public void deleteStore(){
		// Read first, since deleting the store loses record 1.
		byte times = getTimes();
		try{
			recordStore.deleteRecordStore(storeName);
		}
		catch(Exception e){ e.printStackTrace(); System.out.println("RecordStore delete error!!"); }
		// In the new, empty store, initTimes adds record 1 holding 0, which saveTimes then
		// overwrites with the kept count.
		initTimes();
		saveTimes(times);
	}
	
	/**
	 * With records 1 to 4 present the next ID is 5, giving 3 levels; an empty store gives -1, and
	 * a failed read gives 0.
	 */
	public int getLevelCount(){
		recordStore = openStore();
		int i = 0;
		
		try{
			i = recordStore.getNextRecordID()-2;	// 记录ID 1 存放游戏次数，从第2号记录起依次存放各关卡的数据
			recordStore.closeRecordStore();
		}
		catch(Exception ex){ ex.printStackTrace();  System.out.println("RecordStore get error!!");}
		
		return i;
	}
	
	public int[] getStarCounts(){
		recordStore = openStore();
		int[] level;
		boolean[] stars = new boolean[20];
		int count = 0, position = 0;
		level = null;
		
		try{
			position = recordStore.getNextRecordID();
			// With no level records the result is empty. If record 1 is absent the size is
			// negative, the allocation throws and null is returned.
			level = new int[position-2];
			for(int i=2;i<position;i++){
				stars = parseStars(recordStore.getRecord(i));
				// Each true star flag adds one, so a level with stars at slots 0, 4 and 9 counts
				// 3.
				for(int j=0;j<20;j++){
					if(stars[j] == true)
						count++;
				}
				level[i-2] = count;
				count = 0;
			}
		}
		catch(Exception ex){ ex.printStackTrace();  System.out.println("getStar error!!");}
		finally{ closeStore(); }
				
		return level;
	}
	
	public int[] getTotalScores(){
		recordStore = openStore();
		int[] level;
		int[] scores = new int[20];
		int count = 0, position = 0;
		level  = null;
		
		try{
			position = recordStore.getNextRecordID();
			level = new int[position-2];
			for(int i=2;i<position;i++){
				scores = parseScores(recordStore.getRecord(i));
				// Sums a level's 20 stored scores; for example, ten scores of 5 and ten of 0 give
				// 50.
				for(int j=0;j<20;j++)
					count += scores[j];
				level[i-2] = count;
				count = 0;
			}
		}
		catch(Exception ex){ ex.printStackTrace();  System.out.println("getStar error!!");}
		finally{ closeStore(); }
		return level;
	}
		
	// 记录ID＝1 用来存放游戏次数
	public void initTimes(){	
		recordStore = openStore();
		byte[] data = serializeTimes(
			(byte)0		// 初始为0次
		);
		
		try{
			// Only an empty store, whose next ID is 1, gets the record, so an existing count is
			// never reset here.
			if(recordStore.getNextRecordID() == 1)
				recordStore.addRecord(data, 0, data.length);
			recordStore.closeRecordStore();
		}
		catch(Exception e){ e.printStackTrace(); System.out.println("initTimes error!!"); }
	}
	
	public byte getTimes(){
		recordStore = openStore();
		// Returns 0 when record 1 cannot be read.
		byte i = 0;
		
		try{
			openInput(recordStore.getRecord(1));		// 第一条记录存放游戏次数
			i = dataInput.readByte();
			inputStream.close();
			dataInput.close();
			recordStore.closeRecordStore();
		}
		catch(Exception e){ e.printStackTrace(); System.out.println("get temes error!!"); }
		
		return i;
	}
	
	public boolean isOutOfTimes(){
		// Starting from 0, the first three calls save 1, 2 and 3 and return false. Every later
		// call returns true without saving, so the stored count stays at most 3.
		byte i = (byte)(getTimes()+1);
		
		if(i > 3)
			return true;
		else{
			saveTimes(i);
			return false;
		}
	}
	
	private void saveTimes(byte times){
		recordStore = openStore();
		byte[] data = serializeTimes(times);
						
		try{
			recordStore.setRecord(1, data, 0, data.length);
			recordStore.closeRecordStore();
		}
		catch(Exception e){ e.printStackTrace(); System.out.println("save times error!!"); }
	}
	
	// 写每关各个物品得分到数据库
	public void writeScores(int levelID, int[] scores, boolean[] stars, boolean[] subPass){
		int recordId = levelID+2;
		recordStore = openStore();
				
		try{
			// Appends when no level record exists yet or when recordId is the next ID, and
			// overwrites otherwise. With records 1 to 3 present, levelID 2 gives ID 4 and is
			// appended, while levelID 0 gives ID 2 and overwrites.
			if(recordStore.getNextRecordID() == 2 || recordId == recordStore.getNextRecordID()){
				byte[] data = serializeScores(scores, stars, subPass);
				recordStore.addRecord(data, 0, data.length);
			}
			else{
				byte[] data = serializeScores(scores, stars, subPass);
				recordStore.setRecord(recordId, data, 0, data.length);
			}
		}
		catch(Exception ex){ ex.printStackTrace();  System.out.println("writeDate error!!");}
		finally{ closeStore(); }
	}
	
	// 初始化RecordStore
	public RecordStore openStore(){
		RecordStore store = null;
		try{
			// The true flag creates the store if it is missing; on failure only a message is
			// printed and null is returned.
			store = RecordStore.openRecordStore(storeName, true);			
		}
		catch(Exception e){ System.out.println("RecordStore open error!!"); }
		
		return store;
	}
	
	// Closes the store that openStore gave, also when the read or write before it failed
	private void closeStore(){
		try{
			recordStore.closeRecordStore();
		}
		catch(Exception e){ e.printStackTrace(); System.out.println("RecordStore close error!!"); }
	}
	
	public void openInput(byte[] data){
		inputStream = new ByteArrayInputStream(data);
		dataInput = new DataInputStream(inputStream);
	}
	
	public void openOutput(){
		outputBuffer = new ByteArrayOutputStream();
		dataOutput = new DataOutputStream(outputBuffer);
	}
	
	public int[] getSubScores(int levelID){
		int[] scores = null;
		recordStore = openStore();
		
		try{
 			// Reads record levelID+2; null is returned when that record is missing.
 			scores = parseScores(recordStore.getRecord(levelID+2));
		}
		catch(Exception ex){ ex.printStackTrace();  System.out.println("getSubPass error!!");}
		finally{ closeStore(); }
		
		return scores;
	}
	
	public boolean[] getSubStars(int levelID){
		boolean[] stars = null;
		recordStore = openStore();
		
		try{
 			stars = parseStars(recordStore.getRecord(levelID+2));
		}
		catch(Exception ex){ ex.printStackTrace();  System.out.println("getSubPass error!!");}
		finally{ closeStore(); }
		
		return stars;
	}
	
	public boolean[] getSubPass(int levelID){
		boolean[] pass = null;
		recordStore = openStore();
		
		try{
 			pass = parseSubPass(recordStore.getRecord(levelID+2));
		}
		catch(Exception ex){ ex.printStackTrace();  System.out.println("getSubPass error!!");}
		finally{ closeStore(); }
		
		return pass;
	}
	
	// 依次写入20个得分、20个星标记和20个子关卡通过标记
	public byte[] serializeScores(int[] scores, boolean[] stars, boolean[] subPass){
		byte[] data = null;
		openOutput();
	
		try{
			// scores, stars and subPass each need at least 20 entries; ints take 4 bytes and
			// booleans 1, giving 80 + 20 + 20 bytes.
			for(int i=0;i<20;i++){
				dataOutput.writeInt(scores[i]);
			}
			for(int i=0;i<20;i++){
				dataOutput.writeBoolean(stars[i]);
			}
			for(int i=0;i<20;i++){
				dataOutput.writeBoolean(subPass[i]);
			}
			data = outputBuffer.toByteArray();
			outputBuffer.close();
			dataOutput.close();			
		}
		catch(IOException ioe){ ioe.printStackTrace(); System.out.println("RecordStore add error!!"); }
		
		return data;
	}
	
	private byte[] serializeTimes(byte times){
		openOutput();
		byte[] data = null;
		
		try{
			dataOutput.writeByte(times);
			data = outputBuffer.toByteArray();
			outputBuffer.close();
			dataOutput.close();
		}
		catch(IOException e){ e.printStackTrace(); System.out.println("write times error!!"); }
		
		return data;
	}
	
	private int[] parseScores(byte[] data){
		int[] scores = new int[20];
		openInput(data);

		try{
			for(int i=0;i<20;i++){
				// Reads only the first 80 bytes; the flags after them are ignored.
				scores[i] = dataInput.readInt();
			}
			inputStream.close();
			dataInput.close();
		}
		catch(IOException ioe){ ioe.printStackTrace(); System.out.println("getScore error!!"); }
		
		return scores;
	}
	
	private boolean[] parseStars(byte[] data){
		boolean[] stars = new boolean[20];
		openInput(data);
		
		try{
			for(int i=0;i<20;i++)
				dataInput.readInt();
			for(int i=0;i<20;i++)
				stars[i] = dataInput.readBoolean();
			
			inputStream.close();
			dataInput.close();
		}
		catch(IOException ioe){ ioe.printStackTrace(); System.out.println("getScore error!!"); }
		
		return stars;
	}
	
	private boolean[] parseSubPass(byte[] data){
		boolean[] subPass = new boolean[20];
		openInput(data);
		
		try{
			for(int i=0;i<20;i++)
				dataInput.readInt();		// Ignore the scores
			for(int i=0;i<20;i++)
				dataInput.readBoolean();	// Ignore the stars
			for(int i=0;i<20;i++)
				subPass[i] = dataInput.readBoolean();

			inputStream.close();
			dataInput.close();
		}
		catch(IOException ioe){ ioe.printStackTrace(); System.out.println("subPass error!!"); }
		
		return subPass;
	}
}
