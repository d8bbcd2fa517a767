/*
 * Converts objects to and from JSON through two shared Jackson mappers, and to and from bytes
 * through Java serialization, with Base64 and comma-separated text forms of the bytes. Both
 * mappers ignore unknown JSON properties and share one date format; the second also leaves null
 * fields out when writing. Each JSON call runs inside a tracing span tagged with the JSON text.
 * Checked failures are rethrown wrapped in RuntimeException.
 */
package kd.bos.login.actions;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import kd.bos.login.utils.StringUtils;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public final class SerializationUtils{
	private static final String CONTENT="content";
	private static ObjectMapper mapper=new ObjectMapper();
	private static ObjectMapper nonNullMapper;
	static{
		// Dates are written as "yyyy-MM-dd HH:mm:ss". When parsing, a null source gives null, a
		// source of at most 10 characters is read with the date-only pattern and so lands at
		// midnight, and longer text uses the full pattern.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
				private static final long serialVersionUID = 1L;
				private SimpleDateFormat shortSDF=new SimpleDateFormat("yyyy-MM-dd");
				@Override
			public Date parse(String source) throws ParseException {
				if(source==null) {
					return null;
				}
				if(source.length()<=10){
					// The shared date-only formatter is cloned on each parse so concurrent parses
					// never use the same SimpleDateFormat instance, which is not thread-safe.
					return ((SimpleDateFormat) this.shortSDF.clone()).parse(source);
				}
				return super.parse(source);
			}
		};
		mapper.setDateFormat(sdf);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		nonNullMapper=new ObjectMapper();
		nonNullMapper.setDateFormat(sdf);
		nonNullMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		nonNullMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@SuppressWarnings("unchecked")
	@SdkInternal
	public static <T> T fromJsonString(String content, Class<?> valueType) {
		try(TraceSpan tspan = Tracer.create("json", "fromJsonString")){
			// The input is tagged before parsing, so the span records it even when parsing fails.
			tspan.addTag(CONTENT, content);
			
			T result = null;
			try {
				// The cast is unchecked, so a caller whose T does not match valueType gets a
				// ClassCastException at its own call site, not here.
				result = (T)mapper.readValue(content, valueType);
			}  catch (JsonParseException e) {
				throw new RuntimeException(e);
			} catch (JsonMappingException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return result;
		}
	}
	
	/**
	 * 返回列表，注意列表中一定是上面映射出来的类型
	 * @param content
	 * @param itemType
	 * @return
	 */
	@SdkInternal
	public static List<?> fromJsonStringToList(String content, Class<?> itemType) {
		try(TraceSpan tspan = Tracer.create("json", "fromJsonString")){
			tspan.addTag(CONTENT, content);
			
			List<?> result = null;
			// Building an ArrayList-of-itemType type makes Jackson create itemType elements
			// instead of generic maps.
			JavaType  valueType = mapper.getTypeFactory().constructParametricType(ArrayList.class, itemType);
			try {
				result = mapper.readValue(content, valueType);
			}  catch (JsonParseException e) {
				throw new RuntimeException(e);
			} catch (JsonMappingException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return result;
		}
		
	}
	
	public static String toJsonString(Object o) {
		// By default null fields are omitted from the output.
		return toJsonString(o, true);
	}
	
	@SdkInternal
	public static String toJsonString(Object o,boolean inclusionNON_NULL) {
		try(TraceSpan tspan = Tracer.create("json", "toJsonString")){
			String result=null;
			ObjectMapper om;
			if(inclusionNON_NULL) {
				om=nonNullMapper;
			}else {
				om=mapper;
			}
			try {
				result = om.writeValueAsString(o);
				// The result is tagged only after writing succeeds, so a failed write leaves no
				// content tag.
				tspan.addTag(CONTENT, result);
			}  catch (Exception e) {
				throw new RuntimeException(e);
			}
			return result;
		}
	}
	
	/**
	 * Null or empty input gives null; otherwise each signed byte is written in decimal and joined
	 * by commas, so {1, -2, 127} becomes "1,-2,127".
	 */
	public static String intArrayToString(byte[] array) {
		if(array==null || array.length==0) {
			return null;
		}
		
		StringBuilder sb=new StringBuilder(array.length*3);
		for(int i=0;i<array.length;i++) {
			if(i!=0) {
				sb.append(",");
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Reverses intArrayToString: "1,-2,127" gives {1, -2, 127}, and null or empty text gives null.
	 */
	public static byte[] stringToIntArray(String arrayString) {
		if(StringUtils.isEmpty(arrayString)) {
			return null;
		}
		ArrayList<Byte> list=new ArrayList<>(Math.max(arrayString.length()/3, 1));
		// The limit of -1 keeps trailing empty pieces, so "1,2," yields an empty item and
		// Byte.parseByte throws NumberFormatException; a value outside -128..127 throws the same
		// way.
		for(String item:arrayString.split("[,]",-1)) {
			list.add(Byte.parseByte(item));
		}
		byte[] rets=new byte[list.size()];
		for(int i=0;i<list.size();i++) {
			rets[i]=list.get(i);
		}
		return rets;
	}
	
	/**
	 * Uses standard Java serialization; an object that is not Serializable fails with
	 * NotSerializableException wrapped in RuntimeException.
	 */
	public static byte[] toByte(Object o){
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try{
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			return baos.toByteArray();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	public static Object fromByte(byte[] bytes){
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			// Reads exactly one object; stream or class-resolution failures are wrapped in
			// RuntimeException.
			return ois.readObject();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	public static String serializeToBase64(final Object o){
		return Base64.getEncoder().encodeToString(toByte(o));
	}
	@SuppressWarnings("unchecked")
	public static <T> T deSerializeFromBase64(final String base64String){
		// Invalid Base64 throws IllegalArgumentException from the decoder itself, since decoding
		// happens outside the try in fromByte.
		return (T)fromByte(Base64.getDecoder().decode(base64String));
	}
}
