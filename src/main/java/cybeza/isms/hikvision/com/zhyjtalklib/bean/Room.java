/*
 * Models one room of a smart home: the constructor names it from its type and, for four room
 * types, seeds a fixed set of appliances. The appliance list changes only through methods that
 * lock on the list, and readers get a shallow copy, so no iteration runs against the live list.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.bean;

import java.util.ArrayList;

public class Room {
    private String mRoomName="";
    private boolean mIsDefault=false;//默认不删除

    /**
     * Keeps insertion order and allows the same appliance twice; the constructor's seeded
     * appliances come first.
     */
    private ArrayList<HomeEquipment> mEquipmentList=new ArrayList<>();




    private SmartHomeConstant.ROOM_TYPE mRoomType;

    public Room(SmartHomeConstant.ROOM_TYPE roomType) {
        this.mRoomType = roomType;
        // Runs after mRoomType is assigned, because getDefaultName switches on it; a null room
        // type throws NullPointerException here.
        mRoomName=getDefaultName();

        // The living room gets four appliances in this order: floodlight, television, socket, air
        // conditioner. Each is a new object, so rooms never share seeded appliances.
        if(roomType== SmartHomeConstant.ROOM_TYPE.LIVING_ROOM){
            HomeEquipment floodlightEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.FLOODLIGHT);
            HomeEquipment tvEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.TELEVISION);
            HomeEquipment socketEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.SOCKET);
            HomeEquipment airconditionerEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.AIR_CONDITIONER);

            addEquipment(floodlightEquipment);
            addEquipment(tvEquipment);
            addEquipment(socketEquipment);
            addEquipment(airconditionerEquipment);
        }

        // The master bedroom gets three appliances (floodlight, air conditioner, socket), the
        // kitchen gets one floodlight and the bathroom gets four. The second and guest bedrooms,
        // study, kids room and custom room start empty.
        if(roomType== SmartHomeConstant.ROOM_TYPE.MASTER_BEDROOM){
            HomeEquipment floodlightEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.FLOODLIGHT);
            HomeEquipment airconditionerEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.AIR_CONDITIONER);
            HomeEquipment socketEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.SOCKET);

            addEquipment(floodlightEquipment);
            addEquipment(airconditionerEquipment);
            addEquipment(socketEquipment);
        }

        if(roomType== SmartHomeConstant.ROOM_TYPE.KITCHEN){
            HomeEquipment floodlightEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.FLOODLIGHT);

            addEquipment(floodlightEquipment);
        }

        if(roomType== SmartHomeConstant.ROOM_TYPE.BATHROOM){
            HomeEquipment floodlightEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.FLOODLIGHT);
            HomeEquipment waterheaterEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.WATER_HEATER);
            HomeEquipment washingmachineEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.WASHING_MACHINE);
            HomeEquipment socketEquipment=new HomeEquipment(SmartHomeConstant.EQUIPMENT_TYPE.SOCKET);

            addEquipment(floodlightEquipment);
            addEquipment(waterheaterEquipment);
            addEquipment(washingmachineEquipment);
            addEquipment(socketEquipment);
        }


    }

    public SmartHomeConstant.ROOM_TYPE getRoomType() {
        return mRoomType;
    }

    /**
     * Covers all nine ROOM_TYPE constants; SECOND_BEDROOM and GUEST_BEDROOM receive the same text,
     * so the default names alone do not tell those rooms apart.
     */
    private String getDefaultName(){
        String name="";
        switch (mRoomType){
            case BATHROOM:
                name="卫生间";
                break;
            case CUSTOM_ROOM:
                name="自定义";
                break;
            case GUEST_BEDROOM:
                name="客卧";
                break;
            case KIDS_ROOM:
                name="儿童房";
                break;
            case KITCHEN:
                name="厨房";
                break;
            case LIVING_ROOM:
                name="客厅";
                break;
            case MASTER_BEDROOM:
                name="主卧";
                break;
            case SECOND_BEDROOM:
                name="客卧";
                break;
            case STUDY:
                name="书房";
                break;
            default:
                break;
        }
        return name;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public void setRoomName(String roomName) {
        this.mRoomName = roomName;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public void setDefaultStatus(boolean isDefault) {
        this.mIsDefault = isDefault;
    }

    public void addEquipment(HomeEquipment equipment) {
        synchronized (mEquipmentList) {
            mEquipmentList.add(equipment);
        }
    }

    /**
     * addAll keeps the given order; a null list throws NullPointerException.
     */
    public void addEquipmentList(ArrayList<HomeEquipment> equipmentList) {
        synchronized (mEquipmentList) {
            mEquipmentList.addAll(equipmentList);
        }
    }

    /**
     * Removes only the first matching entry. HomeEquipment does not override equals, so a match
     * means the same object, not the same type or name.
     */
    public void deleteEquipment(HomeEquipment equipment) {
        synchronized (mEquipmentList) {
            mEquipmentList.remove(equipment);
        }
    }

    public void clearAllEquipment() {
        synchronized (mEquipmentList) {
            mEquipmentList.clear();
        }
    }

    /**
     * The copy shares its HomeEquipment objects, so renaming or switching an appliance through the
     * copy changes the room's own entry.
     */
    public ArrayList<HomeEquipment> getAllEquipmentWithClone() {
        synchronized (mEquipmentList) {
            return (ArrayList<HomeEquipment>) mEquipmentList.clone();
        }
    }

}
