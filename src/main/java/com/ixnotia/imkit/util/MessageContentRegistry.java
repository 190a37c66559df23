/*
 * Keeps a process-wide map from message content classes to the providers that build and fill their
 * views. It also gives each class a dense view type id for the message list adapter. The static
 * block registers text, image and rich content with ids 0, 1 and 2. Registering and unregistering
 * update both maps together, so ids run from 0 to the provider count minus one. Factory helpers
 * for the three message types and a short text summary of a content are offered too.
 */
package com.ixnotia.imkit.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnotia.imkit.provider.ImageMessageProvider;
import com.ixnotia.imkit.provider.MessageProvider;
import com.ixnotia.imkit.provider.RichContentProvider;
import com.ixnotia.imkit.provider.TextMessageProvider;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息内容注册表，用于获取帮助创建特定类型的消息的Provider
 */
public class MessageContentRegistry {

    /**
     * 注册表中的所有消息Provider
     */
    private static Map<Class<? extends MessageContent>, MessageProvider> providers
            = new HashMap<Class<? extends MessageContent>, MessageProvider>();

    /**
     * 所有消息Provider的Id，从0开始，按注册顺序逐渐增加，用于适配ListView的View类型
     */
    private static Map<Class<? extends MessageContent>, Integer> providerTypeIds
            = new HashMap<Class<? extends MessageContent>, Integer>();

    /**
     * 下一个注册的Provider对应的View类型Id
     */
    private static int nextTypeId = 0;

    /**
     * 文字消息类型
     */
    public static final int TYPE_TEXT = 101;

    /**
     * 图片消息类型
     */
    public static final int TYPE_IMAGE = 102;

    /**
     * 图文消息类型
     */
    public static final int TYPE_RICH = 103;

    /**
     * 注册默认的Provider
     */
    static
    {
        // This order fixes the default ids: TextMessage 0, ImageMessage 1, RichContentMessage 2,
        // leaving nextTypeId at 3.
        registerProvider(TextMessage.class, new TextMessageProvider());
        registerProvider(ImageMessage.class, new ImageMessageProvider());
        registerProvider(RichContentMessage.class, new RichContentProvider());
    }

    /**
     * 按照消息的类别创建消息
     * @param aContent
     * @return
     */
    public static TextMessage createTextMessage(String aContent)
    {
        return TextMessage.fromContent(aContent);
    }

    public static ImageMessage createImageMessage(Uri aImageUri, String aThumb)
    {
        ImageMessage aImage = ImageMessage.create();
        // A null image Uri or an empty thumb string leaves that field unset; the thumb string is
        // parsed into a Uri.
        if (aImageUri != null)
        {
            aImage.setImageUri(aImageUri);
        }
        if (!TextUtils.isEmpty(aThumb))
        {
            aImage.setThumbUri(Uri.parse(aThumb));
        }

        return aImage;
    }

    public static RichContentMessage createRichContentMessage(String aUrl, String aTitle, String aContent, String aImageUrl)
    {
        RichContentMessage aRichContent = RichContentMessage.create(aUrl, aTitle, aContent);
        aRichContent.setImageUrl(aImageUrl);

        return aRichContent;
    }

    /**
     * 将消息内容转换为摘要字符串用于显示
     * @param aContent
     * @return
     */
    public static String getContentSummary(MessageContent aContent)
    {
        // Any other content type, null included, summarizes to an empty string.
        String strRet = "";
        if (aContent instanceof TextMessage)
        {
            strRet = ((TextMessage)aContent).getContent();
        }
        else if (aContent instanceof ImageMessage)
        {
            strRet = "[图片]";
        }
        else if (aContent instanceof RichContentMessage)
        {
            strRet = ((RichContentMessage)aContent).getContent();
            // Rich content falls back to its title when its body text is null or empty.
            if (TextUtils.isEmpty(strRet))
            {
                strRet = ((RichContentMessage)aContent).getTitle();
            }
        }

        return strRet;
    }

	/**
	 * 根据消息内容类型找到对应的Provider
     * @param aContext
	 * @param aContent 需要找Provider的消息内容
	 * @return 指定消息内容所用的Provider，如果找不到则返回null
	 */
	public static MessageProvider findProvider(Context aContext, MessageContent aContent)
	{
        // The lookup matches the exact runtime class, so a subclass of a registered type finds
        // nothing, and aContext plays no part. Callers here check for null content before calling.
        if (providers.containsKey(aContent.getClass()))
        {
            return providers.get(aContent.getClass());
        }
        else
        {
            return null;
        }
	}

    /**
     * 增加一个对Provider的支持
     * @param aClazz
     * @param aProvider
     */
	public static void registerProvider(Class<? extends MessageContent> aClazz, MessageProvider aProvider)
	{
        // Registering a class again replaces its provider and keeps its id, while the
        // provider count stays the same.
        providers.put(aClazz, aProvider);
        // A first registration takes the next id; with the defaults present a fourth class gets 3,
        // and the provider count becomes 4.
        if (!providerTypeIds.containsKey(aClazz))
        {
            providerTypeIds.put(aClazz, nextTypeId++);
        }
	}

    /**
     * 移除一个对Provider的支持
     * @param aClazz
     */
	public static void unregisterProvider(Class<? extends MessageContent> aClazz)
    {
        if (providers.containsKey(aClazz))
        {
            MessageProvider aProvider = providers.get(aClazz);
            // A class registered with a null provider is left in place and keeps its id.
            if (aProvider != null)
            {
                providers.remove(aClazz);
                // The ids of the remaining classes above the removed id move down by one.
                Integer nRemovedId = providerTypeIds.remove(aClazz);
                if (nRemovedId != null)
                {
                    for (Map.Entry<Class<? extends MessageContent>, Integer> entry : providerTypeIds.entrySet())
                    {
                        if (entry.getValue() > nRemovedId)
                        {
                            entry.setValue(entry.getValue() - 1);
                        }
                    }
                    // Example: removing ImageMessage from the defaults moves RichContentMessage
                    // from 2 to 1 and nextTypeId from 3 to 2.
                    nextTypeId--;
                }
            }
        }
    }

    public static int getProviderCount()
    {
        // Counts registered classes, which equals the number of ids handed out, so it can serve as
        // the adapter's view type count.
        return providers.size();
    }

    public static int getTypeId(Class<? extends MessageContent> aClazz)
    {
        // A class that was never registered, or was removed, gives -1.
        int nRet = -1;
        if (providerTypeIds.containsKey(aClazz))
        {
            Integer nTypeId = providerTypeIds.get(aClazz);
            if (nTypeId != null)
            {
                nRet = nTypeId;
            }
        }

        return nRet;
    }
}
