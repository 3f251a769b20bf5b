package exam;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;

import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.config.ExamApiBase;
import app.config.ExamScreen;
import app.config.RaldaLiaApp;
import app.json.JsonUtils;
import app.paths.BaseApplication;
import app.storage.ContextCallback;
import app.storage.StorageHelper;
import app.ui.FragmentViewerRouter;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

import raldalia.activities.ExamTaker;

/**
 * Opens the exam of an exam post. The clicked item's tag is the post's exam file with the post id
 * under "exam", downloaded first when it is not on the device: the file's questions and the
 * post's settings are handed to the exam taker, which runs on the same session and api as the
 * screen the post is in.
 */
public final class OpenExamClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View item) {
        JSONObject examFile = (JSONObject) item.getTag();
        ExamScreen host = (ExamScreen) item.getContext();
        String path = JsonUtils.getString("path", examFile);
        // An exam file not on the device yet is downloaded from its link first, then opened.
        if (!new File(path).exists()) {
            ApiClientBase.startDownload(JsonUtils.getString("link", examFile), path, null, new ContextCallback(item.getContext()) {
                @Override
                public void onBytes(byte[] bytes) {
                    onClick(item);
                }

                @Override
                public void onText(String text) {
                }
            });
            return;
        }
        // A secure exam file is kept encrypted with the app's secret, as secure media are.
        JSONObject examJson = JsonUtils.parseObject(StorageHelper.readTextFile(path));
        if (examJson == null) {
            byte[] plain = JsonUtils.decryptBytes(RaldaLiaApp.getApp().getSecretKey(), StorageHelper.readBytes(path));
            examJson = plain == null ? null : JsonUtils.parseObject(new String(plain));
        }
        open(item.getContext(), host.getSession().getItem(JsonUtils.getString("exam", examFile)),
                examJson == null ? null : DownloadItemBase.splitItems(examJson), host.getSession(), host.getApi());
    }

    /** Hands the exam and its questions to the exam taker, which runs on the given session and api. */
    public static void open(Context context, JSONObject exam, JSONObject[] questions, DownloadItemBase session, ExamApiBase api) {
        if (questions == null) {
            BaseApplication.showResourceToast(R.string.str_exam_questions_corrupted);
            return;
        }
        ExamTakerFragment.examData = exam;
        ExamTakerFragment.questions = questions;
        FragmentViewerRouter.cachedRouter = session;
        FragmentViewerRouter.cachedPage = api;
        context.startActivity(new Intent(context, ExamTaker.class));
    }
}
