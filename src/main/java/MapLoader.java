/*
 * Loads one puzzle map from a level's text resource into public arrays. loadMap picks the file
 * named after the level, such as 3.map, for levels 0 to 7. loadMapFile scans that file for a '>'
 * header matching subLevel, then reads from the same stream, in order, the 16x16 tile digits, a
 * two-byte separator, the objects block, another separator and the code line. Callers read tiles,
 * objects and codes afterwards, and clearMap drops them.
 */
import java.io.IOException;
import java.io.InputStream;

public class MapLoader{
	
	public int[][] tiles;
	public int[][] objects;
	public int[] codes;
	private int stepSize;
	
	public void clearMap(){
		tiles = null;
		objects = null;
		codes = null;
	}
		
	/**
	 * Returns 20 × (level+1) for levels 0 to 7, so level 3 gives 80; any other level returns the
	 * previous value, which is 0 before any valid call.
	 */
	public int selectStep(int level){
		switch(level){
			case 0 : stepSize = 20; break;
			case 1 : stepSize = 40; break;
			case 2 : stepSize = 60; break;
			case 3 : stepSize = 80; break;
			case 4 : stepSize = 100; break;
			case 5 : stepSize = 120; break;
			case 6 : stepSize = 140; break;
			case 7 : stepSize = 160; break;
			default : break;
		}
		return stepSize;
	}
		
	private void readCodes(InputStream in){
		codes = new int[4];
			
		try{
			// Digit d after the '-' is stored as d in slot d-2, so '3' sets codes[1] to 3; if the
			// first byte is not '-', all four slots stay 0.
			if(in.read()=='-'){	
				for(int c;(c=in.read()) != -1;){
					if(c == 0x0d)	// 0x0d marks the end of the line
						break;
					else
						codes[(c-'0')-2] = (c-'0');
				}
			}
		}
		catch(IOException ioe){ ioe.printStackTrace(); }
	}
	
	// 读取16x16个数字，行尾的0x0d 0x0a被跳过
	private void readTiles(InputStream in){
		tiles = new int[16][16];
				
		try{
			for(int i=0;i<16;i++){
				for(int j=0;j<16;j++){
					int c = in.read();
					if(c == 0x0d){
						in.read();
						tiles[i][j] = in.read()-'0';
					}
					else
						tiles[i][j] = (c-'0');
				}
			}
		}
		catch(IOException ioe){ ioe.printStackTrace(); } 
	}
	
	public void loadMap(int level, int subLevel){
		switch(level){
			case 0:  loadMapFile(0, subLevel); break;
			case 1:  loadMapFile(1, subLevel); break;
			case 2:  loadMapFile(2, subLevel); break;
			case 3:  loadMapFile(3, subLevel); break;
			case 4:  loadMapFile(4, subLevel); break;
			case 5:  loadMapFile(5, subLevel); break;
			case 6:  loadMapFile(6, subLevel); break;
			case 7:  loadMapFile(7, subLevel); break;
			default: break;
		}
	}
	
	// 在地图文件中查找编号为subLevel的地图，并读取其各部分数据
	private void loadMapFile(int id, int subLevel){
		try{
			InputStream mapIn = getClass().getResourceAsStream(id+".map");
			
			for(int d=0;(d=mapIn.read()) != -1;){
				if(d == '>'){
					int number = readMapNumber(mapIn);
					if(number == subLevel){
						readTiles(mapIn);
						skipSeparator(mapIn);
						readObjects(mapIn);
						skipSeparator(mapIn);
						readCodes(mapIn);
						mapIn.close();
						break;
					}
					else{
						mapIn.skip(296);
					}
				}
			}
		}
		catch(IOException ioe){ ioe.printStackTrace(); }
	}
	
	private void readObjects(InputStream in){
		try{
			int c = 0;
			if((c=in.read()) == '|'){
				c = in.read();
				if(c == '0')				// There are no elements in objects[][]
					objects = null;
				
				else{
					// Both dimensions are single digits, so the header '23' gives a 2x3 block of
					// six cell digits.
					int h = c-'0', v = in.read()-'0';
					objects = new int[h][v];
					for(int i=0;i<h;i++){
						for(int j=0;j<v;j++){
							c = in.read();
							if(c == 0x0d){
								in.read();
								objects[i][j] = in.read() - '0';
							}
							else
								objects[i][j] = (c-'0');
						}
					}
				}
			}
		}
		catch(IOException ioe){ ioe.printStackTrace(); }
	}
	
	private void skipSeparator(InputStream in){
		try{
			in.read(); in.read();
		}
		catch(IOException ioe){ ioe.printStackTrace(); }
	}
	
	private int readMapNumber(InputStream in){
		int d, sum = 0;
		while(true){
			try{
				if((d=in.read()) == 0x0d){
					in.read();
					break;
				}
				else sum += d;
			}
			catch(IOException ioe){ ioe.printStackTrace(); continue; }
		}
		// Adds up the header's character codes until CR and drops the LF; a single character
		// decodes as a digit or lowercase letter, so '7' gives 7 and 'b' gives 11.
		return sum < 0x3a ? sum - '0' : sum - 'a' + 10;
	}
}
