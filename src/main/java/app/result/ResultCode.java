/*
 * Pairs result names with string codes; toString returns the code, so SUCCESS prints as "200".
 */
package app.result;

public enum ResultCode
{
    SUCCESS("200");

    public String code = null;

    private ResultCode(String code){
        this.code = code;
    }

    public String getCode(){
        return code;
    }

    public String toString(){
        return code;
    }



}
