/*
 * Holds a general operation message: a type code, operator and baby ids, and a result code. All
 * are public fields, also wrapped by plain getters and setters.
 */
package com.evrovan.upd.x1.bean;

//  {
//          "operator_id": 1,//用户id
//          "type": 128,
//          "baby_id": 12 //宝贝id
//  }

public class TcpGeneralBean extends BasePageDataBean {
    private static final long serialVersionUID = 1L;

    public int type;// 操作类型
    public long operator_id;// 用户id
    public long baby_id;// 宝贝id
    /**
     * A primitive int, so an absent value reads as 0, the same value as success.
     */
    public int op_res;//0表示成功，没有其它字段； -1表示失败，失败原因放到info字段

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(long operator_id) {
        this.operator_id = operator_id;
    }

    public long getBaby_id() {

        return baby_id;
    }

    public void setBaby_id(long baby_id) {

        this.baby_id = baby_id;
    }

    public void setOp_res(int op_res) {
        this.op_res = op_res;
    }

    public int getOp_res() {
        return op_res;
    }
}
