/*
 * Row model for the T_Statistics table: an integer id and four string payload fields.
 * StatDbManager.getAllRecords fills id from column 0 and the data fields with decrypted values of
 * columns 1 to 4. A field stays null when its stored value is empty.
 */
package com.telnovel.statInterface.statsdk.model2;

/**
 * T_Statistics 表中的一条记录
 */
public class StatRecord {

	private int id;
	private String data1;
	private String data2;
	private String data3;
	private String data4;
	
	public StatRecord()
	{
		
	}
	
	public StatRecord(String data1,String data2,String data3,String data4)
	{
		this.data1=data1;
		this.data2=data2;
		this.data3=data3;
		this.data4=data4;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setData1(String data1){
		this.data1=data1;
	}
	
	public String getData1(){
		return this.data1;
	}
	
	public void setData2(String data2){
		this.data2=data2;
	}
	
	public String getData2(){
		return this.data2;
	}
	
	public void setData3(String data3){
		this.data3=data3;
	}
	
	public String getData3(){
		return this.data3;
	}
	
	public void setData4(String data4){
		this.data4=data4;
	}
	
	public String getData4(){
		return this.data4;
	}
}
