// Stand-in for the community platform (msp) server; not the vendor's code.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * 停车接口：停车主页地址、车位号搜索、信标、车位码定位、找车路线、微信订单查询，
 * 以及停车网页 (stubs/platform/park/ 下的页面，在 /msp/mobile/park/ 下提供)。
 */
final class ParkCalls {
    private static final String PAGES = "stubs/platform/park/";
    private static final String[] PAGE_NAMES = {"app_index.html", "app_find_car.html", "app_pay.html",
            "app_order_carport.html", "app_order_carport_bill.html", "ol3/ol3.html"};

    private ParkCalls() {
    }

    static void register(final PlatformServer server) {
        server.on("getPortalUrl", (req, state) -> portalUrl(server));
        server.on("getPlaceNoRecord", ParkCalls::placeNoRecord);
        server.on("getBeaconInfo", ParkCalls::beaconInfo);
        server.on("getQrCodeInfo", ParkCalls::qrCodeInfo);
        server.on("searchRoutes", ParkCalls::searchRoutes);
        server.on("queryWxpayOrder", ParkCalls::queryWxpayOrder);
        server.on("getCarRecord", ParkCalls::carRecord);
        server.on("getParkBill", ParkCalls::parkBill);
        for (String page : PAGE_NAMES) {
            server.on("park/" + page, (req, state) -> page(page));
        }
    }

    /** Params 为主页地址字符串 */
    private static Reply portalUrl(PlatformServer server) {
        JsonObject env = new JsonObject();
        env.addProperty("Status", 200);
        env.addProperty("Description", "成功");
        env.addProperty("Params", "https://127.0.0.1:" + server.getPort() + PlatformServer.PATH + "park/app_index.html");
        return Reply.raw("application/json;charset=UTF-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply page(String name) {
        try {
            return Reply.raw("text/html;charset=UTF-8", Files.readAllBytes(new File(PAGES + name).toPath()));
        } catch (IOException e) {
            return Reply.status(404, "页面不存在: " + name);
        }
    }

    private static Reply placeNoRecord(Request req, PlatformState state) {
        ParkState park = state.getPark();
        String placeNo = req.str("placeNo");
        if (placeNo.isEmpty()) {
            return Reply.status(400, "车位号为空");
        }
        JsonArray records = new JsonArray();
        for (ParkState.Space s : park.searchOccupied(placeNo)) {
            JsonObject r = new JsonObject();
            r.addProperty("spaceNo", s.spaceNo);
            r.addProperty("spaceSyscode", s.spaceSyscode);
            r.addProperty("floorName", park.findFloor(s.floorId).floorName);
            r.addProperty("parkName", park.mParkName);
            r.addProperty("vehicleUrl", park.recordOnSpace(s.spaceSyscode).vehicleUrl);
            records.add(r);
        }
        if (records.size() == 0) {
            return Reply.status(201, "无数据");
        }
        JsonObject p = new JsonObject();
        p.add("records", records);
        return Reply.ok(p);
    }

    private static Reply beaconInfo(Request req, PlatformState state) {
        ParkState park = state.getPark();
        if (req.intValue("parkID", -1) != park.mParkId) {
            return Reply.status(201, "停车场不存在");
        }
        JsonArray beacons = new JsonArray();
        for (ParkState.Beacon b : park.getBeacons()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", b.uuid);
            o.addProperty("major", b.major);
            o.addProperty("minor", b.minor);
            o.addProperty("floorId", b.floorId);
            o.addProperty("lat", b.lat);
            o.addProperty("lng", b.lng);
            beacons.add(o);
        }
        JsonArray floors = new JsonArray();
        for (ParkState.Floor f : park.getFloors()) {
            JsonObject o = new JsonObject();
            o.addProperty("floorId", f.floorId);
            o.addProperty("floorName", f.floorName);
            o.addProperty("geoServerUrl", f.geoServerUrl);
            o.addProperty("layerName", f.layerName);
            floors.add(o);
        }
        JsonObject p = new JsonObject();
        p.add("beacons", beacons);
        p.add("floors", floors);
        return Reply.ok(p);
    }

    /** 由车位码 (qrCodeId) 或车位 (startSpaceSyscode) 查位置；须有这次停放记录 */
    private static Reply qrCodeInfo(Request req, PlatformState state) {
        ParkState park = state.getPark();
        if (park.findRecord(req.str("recordSyscode")) == null) {
            return Reply.status(201, "停车记录不存在");
        }
        ParkState.Space s = req.get("qrCodeId") != null ? park.findSpaceByCode(req.str("qrCodeId"))
                : park.findSpace(req.str("startSpaceSyscode"));
        if (s == null) {
            return Reply.status(201, "无效的车位码");
        }
        return Reply.ok(space(park, s));
    }

    private static JsonObject space(ParkState park, ParkState.Space s) {
        JsonObject p = new JsonObject();
        p.addProperty("spaceSyscode", s.spaceSyscode);
        p.addProperty("spaceNo", s.spaceNo);
        p.addProperty("floorId", s.floorId);
        p.addProperty("floorName", park.findFloor(s.floorId).floorName);
        p.addProperty("lat", s.lat);
        p.addProperty("lng", s.lng);
        return p;
    }

    /** 从起点到车辆所在车位：同层直达，换层经两层的电梯口 */
    private static Reply searchRoutes(Request req, PlatformState state) {
        ParkState park = state.getPark();
        ParkState.Record record = park.findRecord(req.str("recordSyscode"));
        ParkState.Floor startFloor = park.findFloor(req.intValue("sFloorId", -1));
        if (record == null || startFloor == null) {
            return Reply.status(201, "无法规划路线");
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(req.str("startLat"));
            lng = Double.parseDouble(req.str("startLng"));
        } catch (NumberFormatException e) {
            return Reply.status(400, "起点坐标错误");
        }
        ParkState.Space car = park.findSpace(record.spaceSyscode);
        JsonArray points = new JsonArray();
        points.add(point(startFloor.floorId, lat, lng));
        double distance;
        if (startFloor.floorId == car.floorId) {
            distance = Math.hypot(car.lat - lat, car.lng - lng);
        } else {
            ParkState.Floor carFloor = park.findFloor(car.floorId);
            points.add(point(startFloor.floorId, startFloor.liftLat, startFloor.liftLng));
            points.add(point(carFloor.floorId, carFloor.liftLat, carFloor.liftLng));
            distance = Math.hypot(startFloor.liftLat - lat, startFloor.liftLng - lng)
                    + Math.hypot(car.lat - carFloor.liftLat, car.lng - carFloor.liftLng);
        }
        points.add(point(car.floorId, car.lat, car.lng));
        JsonObject p = new JsonObject();
        p.add("points", points);
        p.addProperty("distance", Math.round(distance));
        p.addProperty("spaceNo", car.spaceNo);
        return Reply.ok(p);
    }

    private static JsonObject point(int floorId, double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("floorId", floorId);
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /** 账单已在平台付清，或微信上已为其预支付单付款 */
    private static Reply queryWxpayOrder(Request req, PlatformState state) {
        ParkState.Bill bill = state.getPark().findBill(req.str("billIndexCode"));
        if (bill == null) {
            return Reply.status(201, "订单不存在");
        }
        JsonObject p = new JsonObject();
        p.addProperty("billIndexCode", bill.billIndexCode);
        p.addProperty("payState", bill.paid || WXAPIFactory.isPaid(bill.prepayId) ? 1 : 0);
        return Reply.ok(p);
    }

    /** 找车页按车牌查停放信息 (交给 App 的 searchCar) */
    private static Reply carRecord(Request req, PlatformState state) {
        ParkState park = state.getPark();
        ParkState.Record r = park.findRecordByPlate(req.str("plateNo"));
        if (r == null) {
            return Reply.status(201, "未找到车辆");
        }
        ParkState.Space s = park.findSpace(r.spaceSyscode);
        JsonObject p = new JsonObject();
        p.addProperty("plateNo", r.plateNo);
        p.addProperty("recordSyscode", r.recordSyscode);
        p.addProperty("parkId", park.mParkId);
        p.addProperty("floorId", s.floorId);
        p.addProperty("floorName", park.findFloor(s.floorId).floorName);
        p.addProperty("spaceNo", s.spaceNo);
        p.addProperty("vehicleUrl", r.vehicleUrl);
        return Reply.ok(p);
    }

    /** 缴费页按车牌取未付账单，附微信与支付宝的下单参数 */
    private static Reply parkBill(Request req, PlatformState state) {
        ParkState.Bill b = state.getPark().findBillByPlate(req.str("plateNo"));
        if (b == null || b.paid) {
            return Reply.status(201, "没有待缴账单");
        }
        JsonObject wx = new JsonObject();
        wx.addProperty("billIndexCode", b.billIndexCode);
        // partnerid and sign are fixed strings in this stub, whereas WeChat Pay's app payment
        // parameters carry the merchant's partner id and a signature computed over the other
        // fields, which WeChat checks before it accepts the payment.
        wx.addProperty("partnerid", "stub-partner");
        wx.addProperty("prepayid", b.prepayId);
        wx.addProperty("noncestr", Integer.toHexString(b.prepayId.hashCode()));
        wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.addProperty("package", "Sign=WXPay");
        wx.addProperty("sign", "stub-sign");
        JsonObject p = new JsonObject();
        p.addProperty("billIndexCode", b.billIndexCode);
        p.addProperty("amount", b.amount);
        p.add("weChat", wx);
        p.addProperty("aliPay", "out_trade_no=" + b.billIndexCode + "&total_amount=" + b.amount);
        return Reply.ok(p);
    }
}
