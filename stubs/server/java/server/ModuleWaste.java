/*
 * Replacement back end for tests (see Backend, which starts it), medical waste: settings and
 * look-ups, collection at the departments, the temporary storage point, warehouse-in, shipping,
 * weight checks and alarms, the recovery/warehouse/outbound documents, tracking and statistics.
 * A bag (mwInfos, made at collection from its label in mwMarks) keeps its life in mwDetail: one
 * entry per stage (frequency 1 collected, 2 storage point, 3 warehouse-in, 4 shipped) with the
 * weight, count, person, photos and, as ticket, the number of the document that moved it.
 * Start: java ... server.Backend [port] [data.json]
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static server.Backend.*;

public class ModuleWaste implements Backend.Module {
    private static final String LOST = "78e7499663f6417e92d38924cbd44c01"; // loss alarm category (fixed in the app)
    private static final String NO_STORAGE = "456fba3585d84c5b91214bbbc231b910"; // recovery setting: no storage point
    private static final String[] TYPES = {"", "感染性", "病理性", "损伤性", "药物性", "化学性", "其他"};
    private static final String[] DETAIL = {"taskId", "signUrl", "signPeoTwo", "weight", "signUrlTwo", "isStrImport", "remarks",
            "frequency", "isWorn", "createBy", "alarmCategory", "updateDate", "imgUrl", "signPeoTwoName", "ticket", "id", "weightTime",
            "signPeo", "num", "isLose", "codeId", "signTime", "createDate", "msInfoId", "signTimeTwo", "delFlag", "alarmConfirmStatus",
            "alarmType", "alarmTypeName"};
    private static final String[] REC = {"id", "recovery_no", "recovery_time", "fisrt_weigh_time", "recovery_peo_one", "office_peo",
            "office_id", "office_name", "sign_time_office", "sign_time_recovery_one", "total_weight_one", "total_num_one",
            "depart_scene_url", "sign_url_office", "sign_url_recovery_one", "temporary_peo", "recovery_peo_two", "sign_time_recovery_two",
            "sign_time_temporary", "second_weigh_time", "total_weight_two", "total_num_two", "storage_scene_url", "create_by",
            "create_date", "update_by", "update_date", "del_flag", "proc_ins_id"};
    private static final String[] WARE = {"id", "warehose_no", "warehose_time", "warehose_peo", "recovery_peo", "sign_time_ware",
            "sign_time_recovery", "weight", "num", "warehose_url", "sign_url_recovery", "sign_url_ware", "create_by", "create_date",
            "update_by", "update_date", "del_flag"};
    private static final String[] OUT = {"id", "out_stock_no", "out_stock_time", "out_stock_peo", "recovery_comp_peo", "recovery_comp",
            "sign_time_stock", "sign_time_comp", "weight", "num", "batch_num", "out_stock_url", "remarks", "create_by", "create_date",
            "update_date", "del_flag"};
    private static final String[] ALARM = {"id", "alarmName", "categoryName", "alarmFirstOccureTime", "alarmConfirmStatus",
            "alarmConfirmDt", "alarmSolveStatus", "alarmSolveDt", "ignoreCause", "principle", "createName", "alarmLevel", "alarmLevelN",
            "alarmCount", "equipmentName", "equipmentId"};
    private Backend b;
    private int seq; // document numbers issued in this run

    public void register(Backend b) {
        this.b = b;
        b.on("communal/getCommonRole", r -> ok(b.db.getJSONObject("mwRole")));
        b.on("communal/MwTypeList", r -> ok(b.list("mwTypes")));
        b.on("communal/getWeightRole", r -> ok(b.list("mwWeightRoles")));
        b.on("communal/AlarmTypeList", r -> ok(b.list("mwAlarmTypes")));
        b.on("communal/RecoveryCompList", r -> ok(b.list("mwCompanies")));
        b.on("communal/getOfficeList", r -> ok(b.list("offices")));
        b.on("communal/getRecoveryNo", r -> ok(number("HS")));
        b.on("communal/getWarehouseNo", r -> ok(number("RK")));
        b.on("communal/getOutNo", r -> ok(number("CK")));
        b.on("communal/MarkInfo", this::markInfo);
        b.on("communal/getMwInfo", r -> ok(bagOut(need(bag(r.value("id")), "未找到该医废信息，请先回收"))));
        b.on("weightCheck/saveWeightCheck", this::weightCheck);
        b.on("alarmMw/saveAlarmDetail", this::saveAlarm);
        b.on("recovery/saveReovery", this::saveRecovery);
        b.on("recovery/saveDetail", this::saveDetail);
        b.on("recovery/reoveryAuditList", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject rec : b.where("mwRecoveries", "audited", "0"))
                out.add(obj("tblRecoveryInfo", withKeys(rec, REC).put("count", String.valueOf(bagsOf(rec).size()))));
            return ok(arr(out));
        });
        b.on("recovery/signRecoveryInfo", r -> {
            JSONObject rec = toAudit(r);
            rec.put("claimed_by", r.user.get("id"));
            return reply(0, "已签收", "");
        });
        b.on("recovery/getRecoveryInfo", r -> {
            JSONObject rec = need(b.byId("mwRecoveries", r.value("id")), "回收单不存在");
            return ok(withKeys(rec, REC).put("mwList", mwList(bagsOf(rec))));
        });
        b.on("recovery/saveReoveryAudit", this::saveAudit);
        b.on("warehouse/saveWarehouse", this::saveWarehouse);
        b.on("outbound/CheckOneKeyOutboundNum", r -> ok(inStock().isEmpty() ? "0" : "1"));
        b.on("outbound/saveOutbound", r -> saveOutbound(r, items(r)));
        b.on("outbound/OneKeyOutbound", r -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject bag : inStock())
                items.add(obj("id", bag.get("id"), "num", stage(bag, 3).optString("num"), "weight", stage(bag, 3).optString("weight"), "status", "2"));
            if (items.isEmpty()) throw new Fail("没有要出库的医废信息");
            return saveOutbound(r, items);
        });
        b.on("billManage/RecoveryList", r -> ok(docs("mwRecoveries", "recovery_time", REC, r)));
        b.on("billManage/WarehouseList", r -> ok(docs("mwWarehouses", "warehose_time", WARE, r)));
        b.on("billManage/OutStockList", r -> ok(docs("mwOutbounds", "out_stock_time", OUT, r)));
        b.on("warehouse/getWarehouseInfo", r -> {
            JSONObject w = need(b.byId("mwWarehouses", r.value("id")), "入库单不存在");
            return ok(withKeys(w, WARE).put("mwList", mwList(bagsAt(3, w.optString("warehose_no")))));
        });
        b.on("outbound/getOutboundInfo", r -> {
            JSONObject o = need(b.byId("mwOutbounds", r.value("id")), "出库单不存在");
            JSONObject c = b.byId("mwCompanies", o.optString("recovery_comp"));
            return ok(withKeys(o, OUT).put("companyName", c == null ? "未知公司" : c.optString("name"))
                    .put("mwList", mwList(bagsAt(4, o.optString("out_stock_no")))));
        });
        b.on("alarmMw/getAlarmList", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : b.where("mwAlarms", null, null)) out.add(0, withKeys(a, ALARM).put("codeNum", codes(a)));
            return ok(arr(out));
        });
        b.on("alarmMw/responseAlarm", r -> {
            openAlarm(r).put("alarmConfirmStatus", "已确认").put("alarmConfirmDt", now()).put("principle", r.user.optString("name"))
                    .put("userIds", r.value("userIds"));
            return reply(0, "已响应", "");
        });
        b.on("alarmMw/ignoreAlarmAssetDetail", r -> {
            if (r.value("ignoreCause").trim().isEmpty()) throw new Fail("请填写忽略原因");
            openAlarm(r).put("alarmConfirmStatus", "已忽略").put("alarmConfirmDt", now()).put("ignoreCause", r.value("ignoreCause"));
            return reply(0, "已忽略", "");
        });
        b.on("alarmMw/getAlarmDetailById", this::alarmDetail);
        b.on("alarmMw/respondAlarmAssetDetail", r -> {
            Map<String, JSONArray> groups = new LinkedHashMap<>();
            for (JSONObject u : b.where("users", null, null))
                groups.computeIfAbsent(officeName(u.optString("office_id")), k -> new JSONArray())
                        .put(obj("columns", obj("id", u.get("id"), "office_id", u.optString("office_id"), "name", u.optString("name"))));
            JSONArray out = new JSONArray();
            for (Map.Entry<String, JSONArray> e : groups.entrySet()) out.put(new JSONObject().put(e.getKey(), e.getValue()));
            return ok(out);
        });
        b.on("statistics/getChartTypeCount", r -> ok(stats(r.value("startDate"), r.value("endDate"), r.value("officeId"), false, false)));
        b.on("statistics/getTypeCount", r -> ok(stats(r.value("startDate"), r.value("endDate"), r.value("officeId"), true, false)));
        b.on("statistics/getMonthlyCount", r -> ok(stats(r.value("monthStart"), r.value("monthEnd"), "", false, true)));
        b.on("statistics/getDayCount", r -> ok(stats(r.value("yesterday"), r.value("yesterday"), "", false, true)));
        b.on("statistics/getDataCount", this::dataCount);
    }

    // ---- look-ups --------------------------------------------------------------------------------

    private String number(String prefix) {
        return prefix + today().replace("-", "") + String.format("%03d", ++seq);
    }

    /** A bag label by its printed code or id. */
    private JSONObject mark(String key) throws Exception {
        for (JSONObject m : b.where("mwMarks", null, null)) if (m.optString("code").equals(key) || m.optString("id").equals(key)) return m;
        return null;
    }

    /** A collected bag by its code or id. */
    private JSONObject bag(String key) throws Exception {
        for (JSONObject x : b.where("mwInfos", null, null)) if (x.optString("code_num").equals(key) || x.optString("id").equals(key)) return x;
        return null;
    }

    private JSONObject markInfo(Req r) throws Exception {
        JSONObject m = need(mark(r.value("id")), "未找到该条码信息，请扫描正确的条码");
        JSONObject o = obj("id", m.get("id"), "code", m.optString("code"), "officeName", officeName(m.optString("office_id")),
                "office.id", m.optString("office_id"), "isPrint", m.optString("isPrint", "1"), "status", "0", "remarks", m.optString("remarks"),
                "createDate", m.optString("create_date"), "updateDate", m.optString("create_date"), "createBy.id", "1", "updateBy.id", "1", "delFlag", "0");
        List<JSONObject> bags = b.where("mwInfos", "code_id", m.getString("id"));
        if (!bags.isEmpty()) o.put("frequency", String.valueOf(lastStage(bags.get(0)))).put("mwDetail", details(bags.get(0)));
        return ok(o);
    }

    private JSONObject bagOut(JSONObject bag) throws Exception {
        JSONArray ds = bag.getJSONArray("mwDetail");
        JSONObject rec = b.byId("mwRecoveries", bag.optString("recovery_id"));
        return obj("id", bag.get("id"), "code_id", bag.optString("code_id"), "code_num", bag.optString("code_num"), "type", bag.optString("type"),
                "office_id", bag.optString("office_id"), "office_name", officeName(bag.optString("office_id")), "status", bag.optString("status", "0"),
                "remarks", "", "update_date", ds.getJSONObject(ds.length() - 1).optString("weightTime"), "create_by", bag.optString("create_by"),
                "create_date", bag.optString("create_date"), "del_flag", "0", "lose_status", bag.optString("lose_status", "0"),
                "hospital_name", b.db.optString("unit_name"), "recovery_no", rec == null ? "" : rec.optString("recovery_no"), "mwDetail", details(bag));
    }

    /** The bag's stages with every key the screens read; alarm fields come from the alarm tied to the stage. */
    private JSONArray details(JSONObject bag) throws Exception {
        JSONArray ds = bag.getJSONArray("mwDetail"), out = new JSONArray();
        for (int i = 0; i < ds.length(); i++) {
            JSONObject d = new JSONObject(ds.getJSONObject(i).toString()), a = b.byId("mwAlarms", d.optString("alarmId"));
            String t = d.optString("weightTime");
            d.put("id", bag.get("id") + "-" + d.optString("frequency")).put("msInfoId", bag.get("id")).put("codeId", bag.optString("code_id"))
                    .put("createDate", t).put("updateDate", t).put("signTime", t).put("signPeoTwoName", d.optString("signPeoTwo")).put("delFlag", "0");
            if (a != null) d.put("alarmCategory", a.optString("categoryName")).put("alarmTypeName", a.optString("categoryName"))
                    .put("alarmType", a.optString("categoryId")).put("alarmConfirmStatus", a.optString("alarmConfirmStatus"));
            for (String k : DETAIL) if (!d.has(k)) d.put(k, k.equals("isWorn") || k.equals("isLose") ? "0" : "");
            out.put(d);
        }
        return out;
    }

    private JSONArray mwList(List<JSONObject> bags) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject bag : bags)
            out.put(obj("id", bag.get("id"), "codeId", bag.optString("code_id"), "codeNum", bag.optString("code_num"), "type", bag.optString("type"),
                    "officeId", bag.optString("office_id"), "officeName", officeName(bag.optString("office_id")),
                    "loseStatus", bag.optString("lose_status", "0"), "mwDetial", details(bag)));
        return out;
    }

    private JSONObject stage(JSONObject bag, int frequency) throws Exception {
        JSONArray ds = bag.getJSONArray("mwDetail");
        for (int i = ds.length() - 1; i >= 0; i--) if (ds.getJSONObject(i).optInt("frequency") == frequency) return ds.getJSONObject(i);
        return null;
    }

    private int lastStage(JSONObject bag) throws Exception {
        int max = 0;
        JSONArray ds = bag.getJSONArray("mwDetail");
        for (int i = 0; i < ds.length(); i++) max = Math.max(max, ds.getJSONObject(i).optInt("frequency"));
        return max;
    }

    private List<JSONObject> bagsOf(JSONObject rec) throws Exception { return b.where("mwInfos", "recovery_id", rec.getString("id")); }

    /** Bags moved at a stage by the document with this number. */
    private List<JSONObject> bagsAt(int frequency, String no) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject bag : b.where("mwInfos", null, null)) {
            JSONObject d = stage(bag, frequency);
            if (d != null && d.optString("ticket").equals(no)) out.add(bag);
        }
        return out;
    }

    /** Bags in the warehouse: in, not shipped, not lost. */
    private List<JSONObject> inStock() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject bag : b.where("mwInfos", "lose_status", "0")) if (stage(bag, 3) != null && stage(bag, 4) == null) out.add(bag);
        return out;
    }

    // ---- collection, storage point, warehouse, shipping ------------------------------------------

    private JSONObject saveRecovery(Req r) throws Exception {
        String no = newNo("mwRecoveries", "recovery_no", r.value("recoveryNo"));
        List<JSONObject> items = items(r), marks = new ArrayList<>();
        for (JSONObject it : items) {
            JSONObject m = mark(it.optString("codeId"));
            if (m == null) m = need(mark(it.optString("codeNum")), "未找到条码：" + it.optString("codeNum"));
            if (!b.where("mwInfos", "code_id", m.getString("id")).isEmpty()) throw new Fail("此件已回收：" + m.optString("code"));
            if (!it.optString("type").matches("[1-6]")) throw new Fail("请选择医废类型：" + m.optString("code"));
            marks.add(m);
        }
        String time = or(r.value("recoveryTime"), now()), user = r.user.optString("name"), photos = imgs(r, "departSceneUrl");
        Set<String> ids = new LinkedHashSet<>(), names = new LinkedHashSet<>();
        for (JSONObject m : marks) { ids.add(m.optString("office_id")); names.add(officeName(m.optString("office_id"))); }
        JSONObject rec = b.add("mwRecoveries", obj("recovery_no", no, "recovery_time", time, "fisrt_weigh_time", or(r.value("fisrtWeighTime"), time),
                "recovery_peo_one", or(r.value("recoveryPeoOne"), user), "office_peo", r.value("officePeo"), "office_id", String.join(",", ids),
                "office_name", String.join(",", names), "sign_time_office", r.value("signTimeOffice"), "sign_time_recovery_one", r.value("signTimeRecoveryOne"),
                "depart_scene_url", photos, "sign_url_office", imgs(r, "signUrlOffice"), "sign_url_recovery_one", imgs(r, "signUrlRecovery"),
                "create_by", user, "create_date", now(), "update_date", now(), "del_flag", "0", "audited", "0"));
        double total = 0;
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.get(i), m = marks.get(i);
            JSONObject d = detail(1, count(it.optString("num"), "1"), weight(it.optString("weight")), time, user, no, photos).put("signPeo", r.value("officePeo"));
            b.add("mwInfos", obj("code_id", m.get("id"), "code_num", m.optString("code"), "type", it.optString("type"), "office_id", m.optString("office_id"),
                    "recovery_id", rec.get("id"), "status", "0", "lose_status", "0", "create_by", user, "create_date", time, "mwDetail", new JSONArray().put(d)));
            total += weight(it.optString("weight"));
        }
        rec.put("total_weight_one", fmt(total)).put("total_num_one", String.valueOf(items.size()));
        return reply(0, "回收成功", "");
    }

    /** A storage-point weighing (or, after a loss alarm, the record of the missing bag). */
    private JSONObject saveDetail(Req r) throws Exception {
        JSONObject bag = bag(r.value("id"));
        if (bag == null) bag = need(bag(r.value("codeNum")), "未找到该医废信息");
        if (stage(bag, 3) != null) throw new Fail("此件已处理");
        if (stage(bag, 2) != null) throw new Fail("此件已在暂存点称重");
        JSONObject first = need(stage(bag, 1), "此件未回收");
        JSONObject rec = b.byId("mwRecoveries", bag.optString("recovery_id"));
        JSONObject d = detail(2, count(r.value("num"), first.optString("num")), weight(r.value("weight")), or(r.value("time"), now()), r.user.optString("name"),
                rec == null ? "" : rec.optString("recovery_no"), "");
        if ("1".equals(bag.optString("lose_status"))) d.put("isLose", "1");
        attach(d, bag.getString("id"));
        bag.getJSONArray("mwDetail").put(d);
        return reply(0, "保存成功", "");
    }

    private JSONObject toAudit(Req r) throws Exception {
        JSONObject rec = need(b.byId("mwRecoveries", r.value("id")), "回收单不存在");
        if (!"0".equals(rec.optString("audited"))) throw new Fail("该回收单已交接");
        String by = rec.optString("claimed_by");
        if (!by.isEmpty() && !by.equals(r.user.getString("id"))) throw new Fail("该回收单已由他人签收");
        return rec;
    }

    private JSONObject saveAudit(Req r) throws Exception {
        JSONObject rec = toAudit(r);
        double w = 0;
        int n = 0;
        for (JSONObject bag : bagsOf(rec)) {
            JSONObject d = need(stage(bag, 2), "有未称重的医废：" + bag.optString("code_num"));
            w += weight(d.optString("weight"));
            n += d.optInt("num");
        }
        String now = now(), photos = imgs(r, "storageSceneUrl");
        for (JSONObject bag : bagsOf(rec)) if (stage(bag, 2).optString("imgUrl").isEmpty()) stage(bag, 2).put("imgUrl", photos);
        rec.put("audited", "1").put("recovery_peo_two", or(r.value("recoveryPeoTwo"), rec.optString("recovery_peo_one")))
                .put("temporary_peo", or(r.value("temporaryPeo"), r.user.optString("name"))).put("sign_time_recovery_two", or(r.value("signTimeRecoveryTwo"), now))
                .put("sign_time_temporary", or(r.value("signTimeTemporary"), now)).put("second_weigh_time", or(r.value("secondWeighTime"), now))
                .put("total_weight_two", fmt(w)).put("total_num_two", String.valueOf(n)).put("storage_scene_url", photos)
                .put("sign_url_recovery_two", imgs(r, "signUrlRecoveryTwo")).put("sign_url_temporary", imgs(r, "signUrlTemporary"))
                .put("update_by", r.user.optString("name")).put("update_date", now);
        return reply(0, "交接成功", "");
    }

    private JSONObject saveWarehouse(Req r) throws Exception {
        String no = newNo("mwWarehouses", "warehose_no", r.value("warehoseNo")), time = or(r.value("warehoseTime"), now()), photos = imgs(r, "warehoseUrl");
        List<JSONObject> items = items(r);
        double w = move(items, 3, no, time, or(r.value("warehosePeo"), r.user.optString("name")), photos, null);
        b.add("mwWarehouses", obj("warehose_no", no, "warehose_time", time, "warehose_peo", or(r.value("warehosePeo"), r.user.optString("name")),
                "recovery_peo", r.value("recoveryPeo"), "sign_time_ware", r.value("signTimeWare"), "sign_time_recovery", r.value("signTimeRecovery"),
                "weight", or(r.value("weight"), fmt(w)), "num", String.valueOf(items.size()), "warehose_url", photos, "sign_url_recovery", imgs(r, "signUrlRecovery"),
                "sign_url_ware", imgs(r, "signUrlWare"), "create_by", r.user.optString("name"), "create_date", now(), "update_date", now(), "del_flag", "0"));
        return reply(0, "入库成功", "");
    }

    private JSONObject saveOutbound(Req r, List<JSONObject> items) throws Exception {
        JSONObject comp = need(b.byId("mwCompanies", r.value("recoveryCo")), "请选择回收公司");
        String no = newNo("mwOutbounds", "out_stock_no", r.value("outStockNo")), time = or(r.value("outStockTime"), now()), photos = imgs(r, "outStockUrl");
        String peo = or(r.value("outStockPeo"), r.user.optString("name")), compPeo = or(r.value("recoveryCompPeo"), comp.optString("manager"));
        double w = move(items, 4, no, time, peo, photos, compPeo);
        b.add("mwOutbounds", obj("out_stock_no", no, "out_stock_time", time, "out_stock_peo", peo, "recovery_comp_peo", compPeo,
                "recovery_comp", comp.get("id"), "sign_time_stock", r.value("signTimeStock"), "sign_time_comp", r.value("signTimeComp"), "weight", fmt(w),
                "num", String.valueOf(items.size()), "batch_num", r.value("batchNum"), "out_stock_url", photos, "sign_url_stock", imgs(r, "signUrlStock"),
                "sign_url_comp", imgs(r, "signUrlComp"), "create_by", r.user.optString("name"), "create_date", now(), "update_date", now(), "del_flag", "0"));
        return reply(0, "出库成功", "");
    }

    /** Moves the listed bags into the warehouse (3) or out to the company (4); returns the total weight. */
    private double move(List<JSONObject> items, int frequency, String no, String time, String user, String photos, String signPeo) throws Exception {
        boolean noStorage = NO_STORAGE.equals(b.db.getJSONObject("mwRole").getJSONObject("recovery").optString("value"));
        List<JSONObject> bags = new ArrayList<>();
        for (JSONObject it : items) {
            JSONObject bag = bag(it.optString("id"));
            if (bag == null) bag = need(bag(it.optString("codeNum")), "未找到该医废信息：" + it.optString("codeNum"));
            String code = bag.optString("code_num");
            if (!"0".equals(bag.optString("lose_status", "0"))) throw new Fail("此医废已经丢失：" + code);
            if (stage(bag, frequency) != null) throw new Fail((frequency == 3 ? "此件已入库：" : "此件已出库：") + code);
            if (stage(bag, frequency - 1) == null && !(frequency == 3 && noStorage && stage(bag, 1) != null))
                throw new Fail((frequency == 3 ? "请先走回收/暂存点流程：" : "请先入库：") + code);
            bags.add(bag);
        }
        double total = 0;
        for (int i = 0; i < bags.size(); i++) {
            JSONObject it = items.get(i), bag = bags.get(i), last = stage(bag, frequency - 1);
            double w = weight(it.optString("weight"));
            JSONObject d = detail(frequency, count(it.optString("num"), last == null ? "1" : last.optString("num")), w, time, user, no, photos)
                    .put("signPeo", signPeo != null ? signPeo : it.optString("detialSignName"));
            for (JSONObject a : b.where("mwAlarms", "mwInfoId", no)) if (a.optString("weight").equals(fmt(w)) || items.size() == 1) attach(d, a);
            bag.getJSONArray("mwDetail").put(d);
            bag.put("status", or(it.optString("status"), String.valueOf(frequency - 2)));
            total += w;
        }
        return total;
    }

    private static JSONObject detail(int frequency, String num, double weight, String time, String user, String ticket, String img) throws Exception {
        return obj("frequency", String.valueOf(frequency), "num", num, "weight", fmt(weight), "weightTime", time, "signPeoTwo", user,
                "ticket", ticket, "imgUrl", img, "isLose", "0", "isWorn", "0");
    }

    /** The document number must be issued and unused. */
    private String newNo(String coll, String key, String no) throws Exception {
        if (no.trim().isEmpty() || no.equals("null")) throw new Fail("未获取到单号，请重试");
        if (!b.where(coll, key, no).isEmpty()) throw new Fail("该单号已提交：" + no);
        return no;
    }

    private List<JSONObject> items(Req r) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(r.value("mwList"));
            for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        } catch (Exception e) {
            throw new Fail("医废列表格式错误");
        }
        if (out.isEmpty()) throw new Fail("请先扫码称重");
        return out;
    }

    /** Photos of one multipart field, kept and served like all uploads. */
    private String imgs(Req r, String field) {
        Req one = new Req();
        for (Part p : r.parts) if (field.equals(p.name)) one.parts.add(p);
        return b.saveImgs(one);
    }

    // ---- weight checks and alarms ----------------------------------------------------------------

    private JSONObject weightCheck(Req r) throws Exception {
        String target = r.value("msInfoId");
        if (target.isEmpty() || target.equals("null")) throw new Fail("缺少称重对象");
        double first = weight(r.value("weightFirst")), second = weight(r.value("weightSecond"));
        JSONObject bag = bag(target);
        double max = 0, min = 0;
        for (JSONObject rule : b.where("mwWeightRoles", "type", bag == null ? "" : bag.optString("type"))) {
            max += weight(rule.optString("maxWeight"));
            min += weight(rule.optString("minWeight"));
        }
        boolean warn = bag != null && !(second - min < first && second + max > first);
        b.add("mwWeightChecks", obj("msInfoId", target, "frequency", r.value("frequency"), "weightFirst", fmt(first), "weightSecond", fmt(second),
                "weightDiff", fmt(second - first), "isWarn", warn ? "1" : r.value("isWarn"), "user", r.user.optString("name"), "time", now()));
        return reply(0, "保存成功", "");
    }

    /** An alarm for a bag (by id) or for the bag being weighed under a warehouse/outbound number. */
    private JSONObject saveAlarm(Req r) throws Exception {
        JSONObject cat = need(b.byId("mwAlarmTypes", r.value("alarmCategoryId")), "报警类型不存在");
        String target = r.value("mwInfoId");
        if (target.isEmpty() || target.equals("null")) throw new Fail("缺少报警对象");
        JSONObject bag = bag(target), check = null;
        for (JSONObject c : b.where("mwWeightChecks", "msInfoId", target)) check = c;
        if (bag != null && LOST.equals(cat.getString("id"))) bag.put("lose_status", "1");
        b.add("mwAlarms", obj("alarmName", or(r.value("alarmName"), cat.optString("category_name")), "categoryId", cat.get("id"),
                "categoryName", cat.optString("category_name"), "mwInfoId", target, "frequency", bag == null ? "" : String.valueOf(lastStage(bag) + 1),
                "weight", check == null ? "" : check.optString("weightSecond"), "alarmFirstOccureTime", now(), "alarmConfirmStatus", "未确认",
                "alarmSolveStatus", "未解决", "imgUrl", imgs(r, "pictue"), "createName", r.user.optString("name"), "alarmLevel", "1",
                "alarmLevelN", "一般", "alarmCount", "1", "equipmentName", "医疗废物"));
        return reply(0, "报警已提交", "");
    }

    /** Ties the open alarms raised for this bag at the stage being saved to the stage. */
    private void attach(JSONObject d, String bagId) throws Exception {
        for (JSONObject a : b.where("mwAlarms", "mwInfoId", bagId)) if (a.optString("frequency").equals(d.optString("frequency"))) attach(d, a);
    }

    private static void attach(JSONObject d, JSONObject a) throws Exception {
        d.put(LOST.equals(a.optString("categoryId")) ? "isLose" : "isWorn", "1").put("alarmId", a.get("id"))
                .put("imgUrl", (d.optString("imgUrl") + "," + a.optString("imgUrl")).replaceAll("^,|,$", ""));
    }

    private JSONObject openAlarm(Req r) throws Exception {
        JSONObject a = need(b.byId("mwAlarms", r.value("id")), "报警不存在");
        if (!"未确认".equals(a.optString("alarmConfirmStatus"))) throw new Fail("该报警已处理");
        return a;
    }

    /** The bags an alarm is about: those it is tied to, else its bag, else the bags of its document. */
    private List<JSONObject> alarmBags(JSONObject a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject bag : b.where("mwInfos", null, null))
            for (int f = 1; f <= 4; f++) if (stage(bag, f) != null && a.getString("id").equals(stage(bag, f).optString("alarmId")) && !out.contains(bag)) out.add(bag);
        JSONObject bag = bag(a.optString("mwInfoId"));
        if (out.isEmpty() && bag != null) out.add(bag);
        if (out.isEmpty()) out.addAll(bagsAt(3, a.optString("mwInfoId")));
        if (out.isEmpty()) out.addAll(bagsAt(4, a.optString("mwInfoId")));
        return out;
    }

    private String codes(JSONObject a) throws Exception {
        List<String> codes = new ArrayList<>();
        for (JSONObject bag : alarmBags(a)) codes.add(bag.optString("code_num"));
        return codes.isEmpty() ? a.optString("mwInfoId") : String.join(",", codes);
    }

    private JSONObject alarmDetail(Req r) throws Exception {
        JSONObject a = need(b.byId("mwAlarms", r.value("id")), "报警不存在");
        List<JSONObject> bags = alarmBags(a);
        JSONObject mw = bags.isEmpty() ? obj("office_name", "", "recovery_no", "", "status", "", "type", "6", "office_id", "", "update_date", "",
                "code_num", a.optString("mwInfoId"), "mwDetail", new JSONArray()) : bagOut(bags.get(0));
        JSONObject o = withKeys(a, ALARM).put("codeNum", codes(a)).put("mwInfo", mw).put("alarm_name", a.optString("alarmName"))
                .put("alarm_first_occure_time", a.optString("alarmFirstOccureTime")).put("alarm_confirm_status", a.optString("alarmConfirmStatus"))
                .put("alarm_solve_status", a.optString("alarmSolveStatus")).put("alarm_category_id", a.optString("categoryId"))
                .put("update_by", a.optString("principle")).put("alarm_solve_man", a.optString("principle"));
        return okMsg(o.toString());
    }

    // ---- documents and statistics ----------------------------------------------------------------

    private JSONArray docs(String coll, String timeKey, String[] keys, Req r) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : b.where(coll, null, null)) if (within(d.optString(timeKey), r.value("startDate"), r.value("endDate"))) out.add(0, withKeys(d, keys));
        return arr(out);
    }

    /** Collected bags (by the day of their collection) counted by type, and by day or department. */
    private JSONObject stats(String from, String to, String officeId, boolean byDay, boolean byOffice) throws Exception {
        boolean all = officeId.isEmpty() || officeId.equals("-1");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        int num = 0;
        double weight = 0;
        for (JSONObject bag : b.where("mwInfos", null, null)) {
            JSONObject d = stage(bag, 1);
            String day = day(d.optString("weightTime")), type = bag.optString("type"), office = bag.optString("office_id");
            if (!within(day, from, to) || !(all || office.equals(officeId))) continue;
            if (!byOffice) office = "";
            String key = (byDay ? day : "") + "|" + office + "|" + type;
            JSONObject g = groups.get(key);
            if (g == null) groups.put(key, g = obj("type", type, "typeName", typeName(type), "num", 0, "weight", "0.00", "updateDate", byDay ? day : to,
                    "id", type, "msInfoId", "", "officeId", office, "officeName", officeName(office), "frequency", "1"));
            g.put("num", g.getInt("num") + 1).put("weight", fmt(weight(g.getString("weight")) + weight(d.optString("weight"))));
            num++;
            weight += weight(d.optString("weight"));
        }
        return new JSONObject().put("total", new JSONObject().put("num", num).put("weight", Double.parseDouble(fmt(weight))))
                .put("officeName", all ? "全部" : officeName(officeId)).put("dataList", new JSONArray(groups.values()));
    }

    private JSONObject dataCount(Req r) throws Exception {
        LocalDate today = LocalDate.now();
        JSONArray chart = new JSONArray(), times = new JSONArray();
        for (int i = 6; i >= 0; i--) {
            String day = today.minusDays(i).toString();
            chart.put(tally(day, day).put("time", day.substring(5)));
            times.put(day.substring(5));
        }
        return ok(new JSONObject().put("day", tally(today.toString(), today.toString()))
                .put("month", tally(today.withDayOfMonth(1).toString(), today.toString()))
                .put("chart", new JSONObject().put("data", chart).put("times", times)));
    }

    /** Bags collected, their weight, the departments they came from and the alarms raised in a date range. */
    private JSONObject tally(String from, String to) throws Exception {
        JSONObject s = stats(from, to, "", false, false);
        Set<String> offices = new LinkedHashSet<>();
        for (JSONObject bag : b.where("mwInfos", null, null)) if (within(day(stage(bag, 1).optString("weightTime")), from, to)) offices.add(bag.optString("office_id"));
        int alarms = 0;
        for (JSONObject a : b.where("mwAlarms", null, null)) if (within(day(a.optString("alarmFirstOccureTime")), from, to)) alarms++;
        return new JSONObject().put("num", s.getJSONObject("total").getInt("num")).put("weight", s.getJSONObject("total").getDouble("weight"))
                .put("alarmNum", alarms).put("ofNum", offices.size());
    }

    // ---- small helpers ---------------------------------------------------------------------------

    private static JSONObject withKeys(JSONObject o, String[] keys) throws Exception {
        JSONObject c = new JSONObject(o.toString());
        for (String k : keys) if (!c.has(k)) c.put(k, "");
        return c;
    }

    private String officeName(String id) throws Exception {
        JSONObject o = b.byId("offices", id);
        return o == null ? "" : o.optString("name");
    }

    private static String typeName(String type) { return type.matches("[1-6]") ? TYPES[Integer.parseInt(type)] : "其他"; }

    private static boolean within(String time, String from, String to) {
        String day = day(time);
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    private static String day(String time) { return time.length() > 10 ? time.substring(0, 10) : time; }

    private static double weight(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
    }

    private static String fmt(double w) { return String.format(Locale.ROOT, "%.2f", w); }

    private static String count(String s, String fallback) { return s.trim().matches("\\d+") ? s.trim() : fallback; }

    private static String or(String s, String fallback) { return s.trim().isEmpty() || s.equals("null") ? fallback : s; }
}
