/*
 * Turns raw server replies into protobuf objects through two dispatch tables. parseCommand keys on
 * the numeric command carried in an Envelope and decodes the Envelope body. parseRequest keys on a
 * string request name, decodes a bare byte array and wraps the result in a Response with a status
 * code. Commands and names not listed produce null or empty data rather than an error, so adding a
 * new request means adding a case here as well.
 */
package com.veltevio.cloudmachine.device;

import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.net.ResponseDispatcher;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.proto.AppListProto;
import com.veltevio.cloudmachine.proto.BannerProto.BannerInfo;
import com.veltevio.cloudmachine.proto.Cmd1056Proto;
import com.veltevio.cloudmachine.proto.Cmd1214Proto;
import com.veltevio.cloudmachine.proto.Cmd1701Proto;
import com.veltevio.cloudmachine.proto.Cmd1713Proto;
import com.veltevio.cloudmachine.proto.Cmd2101Proto;
import com.veltevio.cloudmachine.proto.Cmd2102Proto;
import com.veltevio.cloudmachine.proto.Cmd2203Proto;
import com.veltevio.cloudmachine.proto.Cmd2205Proto;
import com.veltevio.cloudmachine.proto.Cmd2206Proto;
import com.veltevio.cloudmachine.proto.Cmd2207Proto;
import com.veltevio.cloudmachine.proto.Cmd2209Proto;
import com.veltevio.cloudmachine.proto.Cmd3119Proto;
import com.veltevio.cloudmachine.proto.PlayerProto;
import com.veltevio.cloudmachine.proto.ScriptListProto;
import com.veltevio.cloudmachine.proto.ScriptResponseProto;
import com.veltevio.cloudmachine.proto.VersionProto;
import com.google.protobuf.InvalidProtocolBufferException;

public class ResponseParser implements ResponseDispatcher.Parser {
    @Override
    public Object parseCommand(int cmd, ApiResult.Envelope respWrapper) throws InvalidProtocolBufferException {
        switch (cmd) {
            case 1056:
                return Cmd1056Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 1713:
                return Cmd1713Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 1214:
                return Cmd1214Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 1701:
                return Cmd1701Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 2101:
                return Cmd2101Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 2102:
                return Cmd2102Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 3119:
                return Cmd3119Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 2209:
                return Cmd2209Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 2203:
                return Cmd2203Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 2202:
                // Commands 2202, 2201 and 2204 decode into message types outside the CmdNNNN
                // family, so replies for them arrive as ScriptListBody, ScriptDetailResponse and
                // PlayerResponse.
                return ScriptListProto.ScriptListBody.parseFrom(respWrapper.getBody().toByteArray());
            case 2201:
                return ScriptResponseProto.ScriptDetailResponse.parseFrom(respWrapper.getBody().toByteArray());
            case 2204:
                return PlayerProto.PlayerResponse.parseFrom(respWrapper.getBody().toByteArray());
            case 2205:
                return Cmd2205Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 2206:
                return Cmd2206Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 2222:
                // Command 2222 is the one AppListRequest sends, so its reply decodes as
                // AppListProto.Packet.
                return AppListProto.Packet.parseFrom(respWrapper.getBody().toByteArray());
            case 2207:
                return Cmd2207Proto.Packet.parseFrom(respWrapper.getBody().toByteArray());
        }
        return null;
    }

    @Override
    public Response parseRequest(byte[] bytes, String cmd) {
        Response response = new Response();
        try {
            // 1000 is set before parsing, so a name that matches no branch still returns code 1000
            // with null data.
            response.code = 1000;
            if (cmd.equals("REQUEST_GAME_OPEN_DATA_List")) {
                response.data = BannerInfo.GameOpenDataListResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_GAME_MARKET_DATA")) {
                response.data = BannerInfo.GameMarketDataResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_GAME_CATEGORY")) {
                response.data = BannerInfo.GameCategoryResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_GAME_RankV2")) {
                response.data = BannerInfo.GameRankV2Response.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_XXDATA_LIST")) {
                response.data = BannerInfo.DataListResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_PACKAGE_STATEV2")) {
                response.data = BannerInfo.PackageStateV2Response.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_SOFTDATA_BYPKGNAME")) {
                response.data = BannerInfo.SoftDataByPkgNameResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_GAME_MARKET_Banner_DATA")) {
                response.data = BannerInfo.GameMarketBannerDataResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_HOT_SEARCH_KEY")) {
                response.data = BannerInfo.HotSearchKeyResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_FUZZY_SEARCH")) {
                response.data = BannerInfo.FuzzySearchResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_XXMODULEDATA_LIST")) {
                response.data = BannerInfo.ModuleDataListResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_XXGIFTSUBJECTDATA_LIST")) {
                response.data = BannerInfo.GiftSubjectDataListResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_UPDATE")) {
                response.data = VersionProto.VersionResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_DATA_REPORT")) {
                // Data-report replies are passed through as the raw bytes, without parsing.
                response.data = bytes;
            } else if (cmd.equals("REQUEST_GAME_Rank")) {
                response.data = BannerInfo.GameRankResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_MARK_SOFTWARE")) {
                response.data = BannerInfo.MarkSoftwareResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_MARKED_SOFTWARE_LIST")) {
                response.data = BannerInfo.MarkedSoftwareListResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_HOT_SEARCH_KEY")) {
                response.data = BannerInfo.HotSearchKeyResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_FUZZY_SEARCH")) {
                response.data = BannerInfo.FuzzySearchResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_FIND_TAB")) {
                response.data = BannerInfo.FindTabResponse.parseFrom(bytes);
            } else if (cmd.equals("REQUEST_MULTI_APP_SUPPORT_LIST")) {
                response.data = BannerInfo.MultiAppSupportListResponse.parseFrom(bytes);
            }
        } catch (Exception e) {
            // Any parse error switches the code to 1003 and stores the exception message, which
            // can be null, as the data. A null cmd ends up here too.
            response.code = 1003;
            response.data = e.getMessage();
        }

        return response;
    }
}
