/*
 * Holds one friend entry and derives values from it. isFriend tests is_friend against 1, addTime
 * formats add_time through TimestampUtils, and addType maps add_type to a FriendAddType whose name
 * and description come from string resources.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.TimestampUtils;

import java.io.Serializable;

public class TMFriendBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String name;//user name
	public long user_id;//好友id
	public String photo;//头像icon pic
	public String phone;//好友手机号码
	public String gender;//性别
	public String source;//好友来源
	public long add_time;//时间 包括日期和时间
	public String PinYin;//汉字拼音
	public String FirstPinYin;//汉字拼音首字母
	/**
	 * Defaults to 2, so addType() returns app unless the data sets another value.
	 */
	public int add_type = 2;//0:未知,1:摇一摇 , 2:app
	public int is_friend;	//是否可以向对方发起配对 0:不可以,只能单方面发起配对,配对后,不会有配对成功的提示
						// 1:可以向对方发起配对,在对方未配对的情况下,配对后会有配对成功的提示
	public int request_id ;//申请记录的id
	
	
    /**
     * Each constant reads its strings from AppContext when the enum is first loaded. AppContext
     * must already hold a context by then, and the text stays in the language of that moment.
     */
    public enum FriendAddType {
    	none(0,AppContext.getContext().getString(R.string.tv_friends_nosource),AppContext.getContext().getString(R.string.tv_friends_nosource_desc)),
        shake(1,AppContext.getContext().getString(R.string.tv_friends_shake),AppContext.getContext().getString(R.string.tv_friends_shake_desc)),
        app(2,AppContext.getContext().getString(R.string.tv_friends_app),AppContext.getContext().getString(R.string.tv_friends_app_desc));
        
    	public int id;
        public String name;
        public String desc;
 
        
        private FriendAddType(int id,String name,String desc){
            this.id = id;
        	this.name = name;
            this.desc = desc;
        }
        
        public String getDesc(){
        	return this.desc;
        }
        
        /**
         * Scans values() for a matching id; an unknown id falls back to none, so getType(5)
         * returns the same constant as getType(0).
         */
        public static FriendAddType getType(int id){
        	for(FriendAddType type : values()){
        		if(type.id == id){
        			return type;
        		}
        	}
        	return none;
        }
    }
	
	public boolean isFriend(){
		//判断是否可以向对方发起配对
		return is_friend == 1;
	}
	
	public String addTime(){
		return TimestampUtils.getTimeStringYMD(add_time);
	}
	
	public FriendAddType addType(){
		return FriendAddType.getType(add_type);
	}

}
